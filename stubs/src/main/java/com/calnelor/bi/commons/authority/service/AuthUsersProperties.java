// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.authority.service;

import com.calnelor.bi.commons.integration.user.beans.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * The users that sign-in knows, from configuration under {@code calnelor.auth.users}, each with its
 * access token.
 */
@Component
@ConfigurationProperties(prefix = "calnelor.auth")
public class AuthUsersProperties {

    private List<UserInfo> users = new ArrayList<>();

    public List<UserInfo> getUsers() {
        return users;
    }

    public void setUsers(List<UserInfo> users) {
        this.users = users == null ? new ArrayList<>() : users;
    }
}
