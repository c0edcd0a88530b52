/*
 * Checks the engine's result cache using one mandatory string parameter. A repeat run with the
 * same value returns the first result even after new rows are inserted, while a different value
 * reads the database.
 */
package com.calnelor.prd.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.calnelor.prd.engine.bean.PrptType;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * PrptCacheService: 同一查询同样参数的再次执行取缓存, 其他参数值读新数据
 */
class PrdEngineCacheTest extends EngineTestBase {

    @BeforeAll
    static void createTable() throws Exception {
        // Drops the table first so that one left behind by an earlier aborted run does not break
        // CREATE.
        dropTable();
        sql(MYSQL, "CREATE TABLE eng_cache_rows (city VARCHAR(10), name VARCHAR(20))");
        sql(MYSQL, "INSERT INTO eng_cache_rows VALUES ('A', 'a1'), ('B', 'b1')");
    }

    @AfterAll
    static void dropTable() throws Exception {
        sql(MYSQL, "DROP TABLE IF EXISTS eng_cache_rows");
    }

    @Test
    void repeatedRunWithTheSameParametersIsServedFromTheCache() throws Exception {
        PrptBundles bundle = PrptBundles.sql(PrptBundles.jndi(MYSQL),
                "SELECT name FROM eng_cache_rows WHERE city = ${city} ORDER BY name")
                .parameters(PrptBundles.plain("city", "java.lang.String", true, null));

        assertEquals(List.of("a1"), json(run(bundle, PrptType.JSON, Map.of("city", "A"), 0, 0, 0), "name"));
        // Adds a second row for each city after the first run.
        sql(MYSQL, "INSERT INTO eng_cache_rows VALUES ('A', 'a2'), ('B', 'b2')");

        // Still only a1: the same query with the same parameter value is answered from the cache.
        assertEquals(List.of("a1"), json(run(bundle, PrptType.JSON, Map.of("city", "A"), 0, 0, 0), "name"));
        // City B was not cached, so both of its rows come back, including the new b2.
        assertEquals(List.of("b1", "b2"), json(run(bundle, PrptType.JSON, Map.of("city", "B"), 0, 0, 0), "name"));
    }
}
