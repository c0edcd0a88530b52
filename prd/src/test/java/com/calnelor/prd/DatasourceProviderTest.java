/*
 * Checks that the provider keeps one Hikari pool per data-source name and per auth source.
 * Repeated lookups as the same user return the same instance, and another auth source gets a
 * separate pool. An update through the API closes the old pool and yields one that points at the
 * new host. The pool helper sets the request user context from a token around getSource and clears
 * it in finally, so each lookup runs as that token's user and the context does not carry over to
 * later calls.
 */
package com.calnelor.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.bi.commons.authority.service.TokenManagerService;
import com.calnelor.bi.commons.integration.user.utils.RequestUserContext;
import com.calnelor.prd.compents.DatasourceProvider;
import com.zaxxer.hikari.HikariDataSource;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpMethod;

/**
 * DatasourceProvider: 设置不变时同一连接池, 经 API 修改后换新池; 每个认证来源各有其池
 */
class DatasourceProviderTest extends ServiceTestBase {

    @Autowired
    private DatasourceProvider provider;
    @Autowired
    private TokenManagerService tokens;

    @Test
    void samePoolWhileUnchangedAndANewOneAfterAnUpdate() {
        String id = dataSource("svc_dsp_change", 1);
        HikariDataSource pool = pool(A, "svc_dsp_change");
        assertSame(pool, pool(A, "svc_dsp_change"));

        updateHost(id, "svc_dsp_change");
        HikariDataSource updated = pool(A, "svc_dsp_change");
        assertNotSame(pool, updated);
        // The replaced pool must be closed, not just swapped out.
        assertTrue(pool.isClosed());
        assertTrue(updated.getJdbcUrl().contains("//127.0.0.1:3306/"), updated.getJdbcUrl());
    }

    @Test
    void eachAuthSourceHasItsOwnPoolAndEachFollowsAnUpdate() {
        String id = dataSource("svc_dsp_auth", 1);
        HikariDataSource tenant = pool(A, "svc_dsp_auth");
        HikariDataSource operation = pool(OPS, "svc_dsp_auth");
        // Tenant token A and token OPS get different pools for the same name, yet each pool stays
        // the same across lookups.
        assertNotSame(tenant, operation);
        assertSame(operation, pool(OPS, "svc_dsp_auth"));

        updateHost(id, "svc_dsp_auth");
        for (String token : List.of(A, OPS)) {
            String url = pool(token, "svc_dsp_auth").getJdbcUrl();
            assertTrue(url.contains("//127.0.0.1:3306/"), token + " " + url);
        }
    }

    private void updateHost(String id, String name) {
        Map<String, Object> update = dsParam(name, 1, "127.0.0.1", "prd");
        update.put("id", id);
        assertEquals(true, data(HttpMethod.POST, API + "database/v1/update", update, A));
    }

    private HikariDataSource pool(String token, String name) {
        RequestUserContext.set(tokens.getUser(token));
        try {
            return (HikariDataSource) provider.getSource(name);
        } finally {
            RequestUserContext.clear();
        }
    }
}
