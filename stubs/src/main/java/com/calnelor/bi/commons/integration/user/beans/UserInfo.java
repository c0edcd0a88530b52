// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.integration.user.beans;

import com.calnelor.bi.commons.integration.platform.AuthSource;

import java.io.Serializable;
import java.util.Set;

/**
 * The signed-in user: identity, tenant, auth source, token and resource codes.
 */
public class UserInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String username;
    private String tenantCode;
    private String tenantId;
    private String accessToken;
    private AuthSource authSource;
    private Set<String> resources;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(String tenantId) {
        this.tenantId = tenantId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public AuthSource getAuthSource() {
        return authSource;
    }

    public void setAuthSource(AuthSource authSource) {
        this.authSource = authSource;
    }

    public Set<String> getResources() {
        return resources;
    }

    public void setResources(Set<String> resources) {
        this.resources = resources;
    }
}
