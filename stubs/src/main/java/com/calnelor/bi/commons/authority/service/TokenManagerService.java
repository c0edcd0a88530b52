// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.authority.service;

import com.calnelor.bi.commons.integration.user.beans.UserInfo;

import org.springframework.stereotype.Service;

/**
 * Resolves an access token to its user. Plain stand-in: the users are those configured under
 * {@code calnelor.auth.users}.
 */
@Service
public class TokenManagerService {

    private final AuthUsersProperties authUsersProperties;

    public TokenManagerService(AuthUsersProperties authUsersProperties) {
        this.authUsersProperties = authUsersProperties;
    }

    /** The configured user whose access token equals the given one, or null. */
    public UserInfo getUser(String token) {
        if (token == null || token.isEmpty()) {
            return null;
        }
        for (UserInfo user : authUsersProperties.getUsers()) {
            if (token.equals(user.getAccessToken())) {
                return user;
            }
        }
        return null;
    }
}
