/*
 * Checks how SQL reports reach their data. A native connection is resolved by its name, and its
 * list parameter values are bound into the IN clause. A query on a missing table surfaces from
 * queryPrpt as a ReportProcessingException.
 */
package com.calnelor.prd.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.prd.engine.bean.PrptType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;

/**
 * sql:connection 按连接名称取托管数据源(文件中的 url 不使用), ${参数} 绑定, 查询失败
 */
class PrdEngineConnectionTest extends EngineTestBase {

    @BeforeAll
    static void createTable() throws Exception {
        dropTable();
        sql(MYSQL, "CREATE TABLE eng_conn_rows (id INT PRIMARY KEY, name VARCHAR(20))");
        sql(MYSQL, "INSERT INTO eng_conn_rows VALUES (1, 'one'), (2, 'two'), (3, 'three')");
    }

    @AfterAll
    static void dropTable() throws Exception {
        sql(MYSQL, "DROP TABLE IF EXISTS eng_conn_rows");
    }

    @Test
    void nativeConnectionIsResolvedByItsNameAndBindsTheParameterValues() throws Exception {
        // The URL in the file names a .invalid host, which never resolves, so any result proves
        // the connection came from the managed source named prd_mysql.
        PrptBundles bundle = PrptBundles.sql(PrptBundles.connection(MYSQL, "jdbc:mysql://nohost.invalid:1/none"),
                "SELECT name FROM eng_conn_rows WHERE id IN (${ids}) ORDER BY id")
                .parameters(PrptBundles.list("ids", "[Ljava.lang.Integer;", true, false, null));

        assertEquals(List.of("one", "three"),
                json(run(bundle, PrptType.JSON, Map.of("ids", List.of("1", "3")), 0, 0, 0), "name"));
    }

    @Test
    void queryOnAMissingTableMakesQueryPrptThrow() {
        PrptBundles bundle = PrptBundles.sql(PrptBundles.jndi(MYSQL), "SELECT * FROM eng_conn_missing");

        // HTML with page 1 of size 10 is used here; the failure comes from the query itself.
        Exception e = assertThrows(ReportProcessingException.class, () -> run(bundle, PrptType.HTML, null, 0, 1, 10));
        // The database error text is carried into the message, so the message names the missing
        // table.
        assertTrue(e.getMessage().contains("eng_conn_missing"), e.getMessage());
    }
}
