/*
 * Checks that a Kettle transformation's database connection takes its host, port, database and
 * account from the managed data source of the same name.
 */
package com.calnelor.prd.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnelor.prd.engine.bean.PrptType;

import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Kettle 转换的连接取同名托管数据源(PostgreSQL)的主机、端口、库与账号
 */
class PrdEngineKettleTest extends EngineTestBase {

    @BeforeAll
    static void createTable() throws Exception {
        dropTable();
        sql(PG, "CREATE TABLE eng_kettle_rows (id INT PRIMARY KEY, name VARCHAR(20))");
        sql(PG, "INSERT INTO eng_kettle_rows VALUES (1, 'k1'), (2, 'k2')");
    }

    @AfterAll
    static void dropTable() throws Exception {
        sql(PG, "DROP TABLE IF EXISTS eng_kettle_rows");
    }

    @Test
    void transformationConnectionTakesTheManagedDataSourceSettings() throws Exception {
        // Every connection setting in the .ktr is unusable (a host that cannot resolve, port 1, a
        // wrong account), so rows can only come from the values getDetail supplies for prd_pg.
        String ktr = PrptBundles.ktr(PG, "POSTGRESQL", "nohost.invalid", 1, "none", "nobody", "wrong",
                "SELECT id, name FROM eng_kettle_rows ORDER BY id");

        assertEquals(List.of("k1", "k2"),
                json(run(PrptBundles.kettle(ktr, "Table input"), PrptType.JSON, null, 0, 0, 0), "name"));
    }
}
