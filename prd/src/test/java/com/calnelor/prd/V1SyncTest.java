package com.calnelor.prd;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnelor.prd.uilts.CompressionUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.http.HttpMethod;

/**
 * v1 到 v2 的迁移. 迁移清空 prd_database 与 prd_database_type 再复制 v1 的, 所以 v1 的类型表放入三种类型.
 */
class V1SyncTest extends ServiceTestBase {

    private static final List<String> V1_TABLES = List.of("v1_database_type", "v1_database", "v1_report", "v1_tenant_file",
            "v1_report_param", "v1_tenant_visualization");

    @TempDir
    File dir;

    @AfterEach
    void clearV1() {
        V1_TABLES.forEach(table -> db.update("DELETE FROM " + table));
        db.update("DELETE FROM prd_database WHERE name = 'svc_v1_db'");
        deleteReport("svc-v1-report");
        deleteReport("svc-v1-empty");
    }

    @Test
    void syncCopiesTheV1TablesAndFilesIntoV2() throws Exception {
        clearV1();
        db.update("INSERT INTO v1_database_type VALUES (1, 'MYSQL', 'MySQL'), (2, 'POSTGRESQL', 'PostgreSQL'),"
                + " (3, 'GREENPLUM', 'Greenplum')");
        db.update("INSERT INTO v1_database VALUES ('svc-v1-db', 'svc_v1_db', 2, 'localhost', 5432, 'prd_data', 'prd',"
                + " 'prd', 'TENANT', 'tenant-a')");
        db.update("INSERT INTO v1_report VALUES ('svc-v1-report', 'svc_v1', 'V1 报表', 'report-a', 1, 3, 1, 'tenant-a', 'TENANT'),"
                + " ('svc-v1-empty', 'svc_v1_empty', 'V1 无文件', 'report-e', 0, 4, 0, 'tenant-a', 'TENANT')");
        byte[][] files = {"v1 file one".getBytes(StandardCharsets.UTF_8), "v1 file two".getBytes(StandardCharsets.UTF_8)};
        for (int i = 0; i < files.length; i++) {
            File file = new File(dir, "v1-" + i + ".prpt");
            Files.write(file.toPath(), files[i]);
            db.update("INSERT INTO v1_tenant_file (report_code, file_path) VALUES ('svc_v1', ?)",
                    file.getPath());
        }
        db.update("INSERT INTO v1_tenant_file (report_code, file_path) VALUES ('svc_v1_no_report', ?)", dir.getPath());
        db.update("INSERT INTO v1_report_param VALUES ('svc-v1-param', 'svc-v1-report', 'city', 'City', 1, 1, 4, 0, NOW())");
        db.update("INSERT INTO v1_tenant_visualization (tenant_code, tenant_name, report_id, visual)"
                + " VALUES ('svc-v1-tenant', 'V1 租户', 'svc-v1-report', 0)");

        data(HttpMethod.POST, API + "report/v1/sync", null, OPS);

        assertEquals(Map.of("code", "svc_v1", "name", "V1 报表", "current_version", 2, "pageable", true, "order", 3,
                "auto_query", true, "creator", "BI"), db.queryForMap("SELECT code, name, current_version, pageable, `order`,"
                + " auto_query, creator FROM prd_report WHERE id = 'svc-v1-report'"));
        assertEquals(0, db.queryForObject("SELECT current_version FROM prd_report WHERE id = 'svc-v1-empty'", Integer.class));
        List<Map<String, Object>> versions = db.queryForList(
                "SELECT id, version, report_bin FROM prd_report_version WHERE report_id = 'svc-v1-report' ORDER BY version");
        assertEquals(2, versions.size());
        for (int i = 0; i < files.length; i++) {
            assertEquals(i + 1, versions.get(i).get("version"));
            assertArrayEquals(files[i], CompressionUtil.decompress((byte[]) versions.get(i).get("report_bin")));
        }
        assertEquals(Map.of("report_version_id", versions.get(0).get("id"), "name", "city", "sort", 4, "on_top", true),
                db.queryForMap("SELECT report_version_id, name, sort, on_top FROM prd_report_param WHERE id = 'svc-v1-param'"));
        assertEquals(Map.of("report_version", 1, "visual", false, "tenant_name", "V1 租户"), db.queryForMap("SELECT"
                + " report_version, visual, tenant_name FROM prd_tenant_customization WHERE tenant_code = 'svc-v1-tenant'"));
        assertEquals(List.of("MySQL", "PostgreSQL", "Greenplum"),
                db.queryForList("SELECT name FROM prd_database_type ORDER BY id", String.class));
        assertEquals(2, db.queryForObject("SELECT id_data_base_type FROM prd_database WHERE name = 'svc_v1_db'", Integer.class));
    }
}
