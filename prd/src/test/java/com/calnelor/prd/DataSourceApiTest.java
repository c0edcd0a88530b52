/*
 * Exercises the data-source REST endpoints as tokens A and B and as an anonymous caller. One test
 * walks the lifecycle: type list, create, duplicate-name rejection, name-fragment search scoped to
 * the caller, update, detail and delete. Another posts connection tests for each of the three
 * database types plus a wrong password. The last checks that calls without a known token get HTTP
 * 401 and leave the stored row unchanged.
 */
package com.calnelor.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * 数据源管理、连接测试与未登录的拒绝
 */
class DataSourceApiTest extends ServiceTestBase {

    private static final String DB = API + "database/v1/";

    @Test
    void typesCreateDuplicateListDetailUpdateDelete() {
        assertEquals(List.of("MySQL", "PostgreSQL", "Greenplum"), list(DB + "listType", A).stream()
                .map(t -> ((JSONObject) t).getString("name")).collect(Collectors.toList()));

        String id = dataSource("svc_ds_crud", 1);
        // Saving the same name again with a different type still fails with code 500, and the
        // count query proves no second row was written.
        JSONObject duplicate = msg(HttpMethod.POST, DB + "save", dsParam("svc_ds_crud", 2, "localhost", "prd"), A);
        assertEquals(500, duplicate.getIntValue("code"));
        assertEquals(1, db.queryForObject("SELECT COUNT(*) FROM prd_database WHERE name = 'svc_ds_crud'", Integer.class));

        // lists matches on a name fragment. The same query under token B returns nothing, so
        // listings are limited to the caller's own sources.
        JSONArray mine = list(DB + "lists?name=svc_ds_cr", A);
        assertEquals(1, mine.size());
        JSONObject row = mine.getJSONObject(0);
        assertEquals(List.of(id, "MySQL", 3306, true), List.of(row.getString("id"), row.getString("dataBaseTypeName"),
                row.getIntValue("port"), row.getBooleanValue("available")));
        assertTrue(list(DB + "lists?name=svc_ds_cr", B).isEmpty());

        Map<String, Object> update = dsParam("svc_ds_crud", 2, "127.0.0.1", "prd");
        update.put("id", id);
        assertEquals(true, data(HttpMethod.POST, DB + "update", update, A));
        JSONObject detail = obj(DB + id, A);
        // Type 2 is PostgreSQL. The detail must echo each updated field, and the list that follows
        // must show the new type name.
        assertEquals(List.of(2, "127.0.0.1", 5432, "prd_data", "prd"), List.of(detail.getIntValue("idDataBaseType"),
                detail.getString("hostName"), detail.getIntValue("port"), detail.getString("databaseName"),
                detail.getString("username")));
        assertEquals("PostgreSQL", list(DB + "lists?name=svc_ds_crud", A).getJSONObject(0).getString("dataBaseTypeName"));

        assertEquals(true, data(HttpMethod.DELETE, DB + "delete/" + id, null, A));
        assertTrue(list(DB + "lists?name=svc_ds_crud", A).isEmpty());
    }

    @Test
    void connectionTestOfEachTypeAndAWrongPassword() {
        String test = DB + "testDataBase";
        assertEquals(true, data(HttpMethod.POST, test, dsParam("my", 1, "localhost", "prd"), A));
        assertEquals(true, data(HttpMethod.POST, test, dsParam("pg", 2, "localhost", "prd"), A));
        assertEquals(true, data(HttpMethod.POST, test, dsParam("gp", 3, "localhost", "prd"), A));
        // Only the password argument differs from the passing PostgreSQL case, so the false result
        // comes from the rejected login. A failed test returns data false, not an error code.
        assertEquals(false, data(HttpMethod.POST, test, dsParam("pg", 2, "localhost", "wrong"), A));
    }

    @Test
    void routesWithoutWithoutAuthRefuseAMissingOrUnknownToken() {
        // A missing token and an unknown token are both refused with HTTP 401.
        assertEquals(401, call(HttpMethod.GET, DB + "listType", null, null).getStatusCodeValue());
        assertEquals(401, call(HttpMethod.GET, ENGINE + "async/list", null, "no-such-token").getStatusCodeValue());
        String id = dataSource("svc_ds_auth", 1);
        Map<String, Object> update = dsParam("svc_ds_auth", 2, "localhost", "prd");
        update.put("id", id);
        assertEquals(401, call(HttpMethod.POST, DB + "update", update, null).getStatusCodeValue());
        assertEquals(401, call(HttpMethod.DELETE, DB + "delete/" + id, null, null).getStatusCodeValue());
        assertEquals(401, call(HttpMethod.POST, API + "report/v1/sync", null, null).getStatusCodeValue());
        // Reading id_data_base_type straight from the table confirms that the refused update left
        // the type at 1.
        assertEquals(1, db.queryForObject("SELECT id_data_base_type FROM prd_database WHERE id = ?", Integer.class, id));
    }
}
