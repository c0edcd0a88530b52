// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.authority.web;

import com.calnelor.bi.commons.authority.anno.WithoutAuth;
import com.calnelor.bi.commons.authority.service.TokenManagerService;
import com.calnelor.bi.commons.integration.user.beans.UserInfo;
import com.calnelor.bi.commons.integration.user.utils.RequestUserContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * Puts the user of the {@code token} header into {@link RequestUserContext} for the request, and
 * answers 401 on routes not marked {@link WithoutAuth} when the token names no user.
 */
public class AuthInterceptor implements HandlerInterceptor {

    private static final Logger log = LoggerFactory.getLogger(AuthInterceptor.class);

    public static final String TOKEN_HEADER = "token";

    private final TokenManagerService tokenManagerService;

    public AuthInterceptor(TokenManagerService tokenManagerService) {
        this.tokenManagerService = tokenManagerService;
    }

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        UserInfo user = tokenManagerService.getUser(request.getHeader(TOKEN_HEADER));
        if (user != null) {
            RequestUserContext.set(user);
            return true;
        }
        RequestUserContext.clear();
        HandlerMethod method = (HandlerMethod) handler;
        if (method.hasMethodAnnotation(WithoutAuth.class)
                || method.getBeanType().isAnnotationPresent(WithoutAuth.class)) {
            return true;
        }
        log.debug("no valid token, refused: {} {}", request.getMethod(), request.getRequestURI());
        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        return false;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler,
                                Exception ex) {
        RequestUserContext.clear();
    }
}
