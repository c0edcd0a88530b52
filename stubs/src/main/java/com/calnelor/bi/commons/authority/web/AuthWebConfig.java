// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.authority.web;

import com.calnelor.bi.commons.authority.service.TokenManagerService;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * Registers the token interceptor for every route.
 */
@Configuration
public class AuthWebConfig implements WebMvcConfigurer {

    private final TokenManagerService tokenManagerService;

    public AuthWebConfig(TokenManagerService tokenManagerService) {
        this.tokenManagerService = tokenManagerService;
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        registry.addInterceptor(new AuthInterceptor(tokenManagerService));
    }
}
