/*
 * Base of the service integration tests. It starts the whole Spring Boot application on a random
 * port and calls its routes through TestRestTemplate, sending a user token in the token header.
 * Fixtures are written straight into the service's own database through db. Reports and data
 * sources created by report and dataSource are recorded in per-instance lists and deleted in
 * cleanUp after each test; both helpers also delete any leftover first, so a run after an aborted
 * one starts clean. A report run goes apply, then await, then execute through run, and jsonRun
 * extracts one column from the JSON output.
 */
package com.calnelor.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.fail;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.prd.engine.PrptBundles;
import com.calnelor.prd.engine.bean.PrptType;
import com.calnelor.prd.uilts.ReportFileUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * 服务测试的公共部分: 一个 Spring 上下文(随机端口), 以配置中的用户 token 调用 HTTP 路由.
 * 报表与数据源由测试自己放入, 每个测试后删除.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
public abstract class ServiceTestBase {

    /**
     * Header tokens; they must equal access tokens of users configured for the application. apply,
     * await and dataSource all act as the user of A.
     */
    static final String A = "token-tenant-a";
    static final String B = "token-tenant-b";
    static final String OPS = "token-operation";
    static final String API = "/api/report/pentaho/public/";
    /**
     * Report engine routes: applyRequest, status/{task} and execute/{task} are appended to this
     * prefix.
     */
    static final String ENGINE = API + "report_engine/v1/";
    /** 报表数据库 prd_data: MariaDB 与 PostgreSQL */
    static final JdbcTemplate MY = jdbc("jdbc:mysql://localhost:3306/prd_data");
    static final JdbcTemplate PG = jdbc("jdbc:postgresql://localhost:5432/prd_data");

    @Autowired
    TestRestTemplate rest;
    /** 服务自己的库 prd */
    @Autowired
    JdbcTemplate db;

    /**
     * JUnit creates a new instance for each test by default, so these lists hold only the current
     * test's names.
     */
    private final List<String> reports = new ArrayList<>();
    private final List<String> dataSources = new ArrayList<>();

    static JdbcTemplate jdbc(String url) {
        return new JdbcTemplate(new DriverManagerDataSource(url, "prd", "prd"));
    }

    @AfterEach
    void cleanUp() {
        reports.forEach(this::deleteReport);
        // Data source rows are matched by name, the same key dataSource uses.
        dataSources.forEach(name -> db.update("DELETE FROM prd_database WHERE name = ?", name));
    }

    /**
     * Returns status and raw body without any check, so callers decide what counts as success. A
     * null token leaves the header out, as run does for execute. The path is relative;
     * TestRestTemplate resolves it against the random-port server.
     */
    ResponseEntity<byte[]> call(HttpMethod method, String path, Object body, String token) {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        if (token != null) {
            headers.set("token", token);
        }
        return rest.exchange(URI.create(path), method, new HttpEntity<>(body, headers), byte[].class);
    }

    /** 整个 ResponseMsg */
    JSONObject msg(HttpMethod method, String path, Object body, String token) {
        ResponseEntity<byte[]> response = call(method, path, body, token);
        // Checks only the HTTP status; the message's own code is checked in data.
        assertEquals(200, response.getStatusCodeValue(), path);
        return JSON.parseObject(new String(response.getBody(), StandardCharsets.UTF_8));
    }

    /** ResponseMsg 的 data, code 须为 200 */
    Object data(HttpMethod method, String path, Object body, String token) {
        JSONObject msg = msg(method, path, body, token);
        // The business code inside the message must also be 200; on failure the whole message is
        // printed.
        assertEquals(200, msg.getIntValue("code"), msg::toJSONString);
        return msg.get("data");
    }

    JSONObject obj(String path, String token) {
        // Throws ClassCastException when data is not a JSON object; list does the same for arrays.
        return (JSONObject) data(HttpMethod.GET, path, null, token);
    }

    JSONArray list(String path, String token) {
        return (JSONArray) data(HttpMethod.GET, path, null, token);
    }

    static byte[] prpt(PrptBundles bundle) throws Exception {
        File file = File.createTempFile("svc", ".prpt");
        try {
            // The bundle is written to a temporary file and read back; finally deletes the file
            // even when write fails.
            return Files.readAllBytes(bundle.write(file).toPath());
        } finally {
            file.delete();
        }
    }

    /** 放入报表(版本 1, id 为 "id-" + code, 名称 "name-" + code), 返回 id */
    String report(String code, byte[] prpt, boolean pageable) throws Exception {
        // Example: code "svc_run_all" gives id "id-svc_run_all" and name "name-svc_run_all", which
        // appears in the CSV file name.
        String id = "id-" + code;
        deleteReport(id);
        // Recorded before the inserts, so cleanUp still removes a report whose second insert
        // fails.
        reports.add(id);
        // current_version 1 matches the single version row inserted next.
        db.update("INSERT INTO prd_report (id, code, name, current_version, pageable) VALUES (?, ?, ?, 1, ?)",
                id, code, "name-" + code, pageable);
        db.update("INSERT INTO prd_report_version (report_id, version, report_bin, creator) VALUES (?, 1, ?, 'test')",
                id, ReportFileUtils.toCompressedBytes(new ByteArrayInputStream(prpt)));
        return id;
    }

    String report(String code, PrptBundles bundle) throws Exception {
        return report(code, prpt(bundle), false);
    }

    long versionId(String reportId) {
        // The newest version row, by highest id.
        return db.queryForObject("SELECT MAX(id) FROM prd_report_version WHERE report_id = ?", Long.class, reportId);
    }

    void deleteReport(String id) {
        String versions = "SELECT id FROM prd_report_version WHERE report_id = ?";
        // Params and downloads are found through the version ids. They are deleted before the
        // versions, while the subquery can still find those ids; in the other order they would be
        // left behind.
        db.update("DELETE FROM prd_report_param WHERE report_version_id IN (" + versions + ")", id);
        db.update("DELETE FROM prd_report_download WHERE report_version_id IN (" + versions + ")", id);
        db.update("DELETE FROM prd_report_version WHERE report_id = ?", id);
        db.update("DELETE FROM prd_tenant_customization WHERE report_id = ?", id);
        db.update("DELETE FROM prd_report WHERE id = ?", id);
    }

    /** 数据源参数: prd_data 库, 用户 prd; type 1 MySQL(3306), 2 PostgreSQL, 3 Greenplum(5432) */
    static Map<String, Object> dsParam(String name, int type, String host, String password) {
        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("idDataBaseType", type);
        param.put("hostName", host);
        // Port derived from type: 1 gives 3306, any other type 5432.
        param.put("port", type == 1 ? 3306 : 5432);
        param.put("databaseName", "prd_data");
        param.put("username", "prd");
        param.put("password", password);
        return param;
    }

    /** 以租户 A 的用户经 API 新建数据源, 返回 id */
    String dataSource(String name, int type) {
        // Drops a row of the same name first, because the lookup below by name needs exactly one
        // match; otherwise queryForObject throws.
        db.update("DELETE FROM prd_database WHERE name = ?", name);
        dataSources.add(name);
        // Saved through the API as the user of A, against localhost with password prd; the route's
        // data must be true.
        assertEquals(true, data(HttpMethod.POST, API + "database/v1/save", dsParam(name, type, "localhost", "prd"), A));
        return db.queryForObject("SELECT id FROM prd_database WHERE name = ?", String.class, name);
    }

    /** applyRequest, 返回任务 id */
    String apply(String reportId, PrptType type, Map<String, Object> params, int page, int pageSize) {
        Map<String, Object> body = new HashMap<>();
        body.put("id", reportId);
        body.put("type", type.name());
        // Null params are sent as an empty map.
        body.put("params", params == null ? new HashMap<>() : params);
        body.put("curPage", page);
        body.put("curPageSize", pageSize);
        // The task id is the uuid field of the response data.
        return ((JSONObject) data(HttpMethod.POST, ENGINE + "applyRequest", body, A)).getString("uuid");
    }

    /** 轮询状态直到 FINISHED 或 FAILED(至多 30 秒) */
    JSONObject await(String task) throws InterruptedException {
        // Polls every 100 ms for up to 30 seconds. It returns on FAILED as well, so callers check
        // the status themselves.
        long end = System.currentTimeMillis() + 30_000;
        while (System.currentTimeMillis() < end) {
            JSONObject state = obj(ENGINE + "status/" + task, A);
            if ("FINISHED".equals(state.getString("status")) || "FAILED".equals(state.getString("status"))) {
                return state;
            }
            Thread.sleep(100);
        }
        // fail throws; the return only satisfies the compiler.
        return fail("task not done: " + task);
    }

    /** 运行报表直到完成, 返回 execute 的响应 */
    ResponseEntity<byte[]> run(String reportId, PrptType type, int page, int pageSize) throws InterruptedException {
        String task = apply(reportId, type, null, page, pageSize);
        // Unlike await, run requires FINISHED.
        assertEquals("FINISHED", await(task).getString("status"));
        // Called without a token.
        ResponseEntity<byte[]> response = call(HttpMethod.GET, ENGINE + "execute/" + task, null, null);
        assertEquals(200, response.getStatusCodeValue());
        return response;
    }

    /** JSON 结果中每行的 column 值 */
    List<Object> jsonRun(String reportId, String column) throws InterruptedException {
        List<Object> values = new ArrayList<>();
        // Unpaged JSON run. The values keep row order and the types fastjson gives them, such as
        // Integer for small ids.
        JSON.parseArray(new String(run(reportId, PrptType.JSON, 0, 0).getBody(), StandardCharsets.UTF_8))
                .forEach(row -> values.add(((JSONObject) row).get(column)));
        return values;
    }
}
