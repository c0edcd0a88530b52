/*
 * Shared setup for the engine tests. A static block builds one MySQL-protocol and one PostgreSQL
 * data source, starts the single shared PrdEngine and installs a PrptDbService that hands out
 * those sources and their connection details by name. Before each test, the engine's resource
 * folder is pointed at that test's temporary directory. sql runs setup statements, write and run
 * produce a .prpt and execute it the way the service does, and read and json inspect the result
 * file.
 */
package com.calnelor.prd.engine;

import com.alibaba.fastjson.JSON;
import com.calnelor.prd.engine.bean.PrdQueryParamBuilder;
import com.calnelor.prd.engine.bean.PrptDbDetail;
import com.calnelor.prd.engine.bean.PrptType;
import com.calnelor.prd.engine.db.PrptDbService;
import com.mysql.cj.jdbc.MysqlDataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;
import org.postgresql.ds.PGSimpleDataSource;

/**
 * 引擎测试的公共部分: 一个 JVM 一个 PrdEngine(服务中同样只有一个), 委托的 PrptDbService 按名称给出
 * 托管数据源 prd_mysql(MariaDB) 与 prd_pg(PostgreSQL), 都是 prd_data 库.
 */
abstract class EngineTestBase {

    static final String MYSQL = "prd_mysql";
    static final String PG = "prd_pg";
    static final String ID = "42";
    /**
     * Static, so every test class in the JVM shares one engine along with its state, such as
     * cached results and the resource folder.
     */
    static final PrdEngine ENGINE = new PrdEngine();
    private static final Map<String, DataSource> SOURCES;

    static {
        MysqlDataSource mysql = new MysqlDataSource();
        mysql.setURL("jdbc:mysql://localhost:3306/prd_data");
        mysql.setUser("prd");
        mysql.setPassword("prd");
        PGSimpleDataSource pg = new PGSimpleDataSource();
        pg.setURL("jdbc:postgresql://localhost:5432/prd_data");
        pg.setUser("prd");
        pg.setPassword("prd");
        SOURCES = Map.of(MYSQL, mysql, PG, pg);
        // Started once here; no test shown stops it.
        ENGINE.start();
        ENGINE.setDbService(new PrptDbService() {
            @Override
            public void setDbService(PrptDbService dbService) {
            }

            @Override
            public DataSource getSource(String dsName) {
                // Unknown names give null.
                return SOURCES.get(dsName);
            }

            @Override
            public PrptDbDetail getDetail(String dsName) {
                // Unknown names give no detail at all.
                if (!SOURCES.containsKey(dsName)) {
                    return null;
                }
                PrptDbDetail detail = new PrptDbDetail();
                detail.setHostName("localhost");
                // The port is the only field that differs between the two sources, and any known
                // name other than MYSQL gets the PostgreSQL port.
                detail.setPort(MYSQL.equals(dsName) ? 3306 : 5432);
                detail.setDatabaseName("prd_data");
                detail.setUsername("prd");
                detail.setPassword("prd");
                return detail;
            }
        });
    }

    /**
     * A fresh temporary directory per test instance, which JUnit deletes afterwards.
     */
    @TempDir
    Path dir;
    /**
     * Numbers the bundles written within one test so that their files and result folders do not
     * collide.
     */
    private int runs;

    @BeforeEach
    void useResourceFolder() {
        // Resources extracted by initPrpt or by HTML output land under this test's directory.
        ENGINE.setResourceFolder(dir.toFile());
    }

    /**
     * Runs one statement with positional arguments; the connection and statement are closed after
     * every call.
     */
    static void sql(String source, String sql, Object... args) throws SQLException {
        try (Connection connection = SOURCES.get(source).getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) {
                // JDBC parameter indexes start at 1.
                statement.setObject(i + 1, args[i]);
            }
            statement.execute();
        }
    }

    File write(PrptBundles bundle) throws Exception {
        // Pre-increment, so the first bundle of a test is report1.prpt.
        return bundle.write(dir.resolve("report" + ++runs + ".prpt").toFile());
    }

    /**
     * 按服务的方式运行报表, 返回结果文件
     */
    File run(PrptBundles bundle, PrptType type, Map<String, Object> params, int limit, int page, int pageSize)
            throws Exception {
        File prpt = write(bundle);
        // Reuses the counter that write just incremented, so report3.prpt pairs with
        // result3/out.<suffix>.
        File out = dir.resolve("result" + runs + "/out." + type.getSuffix()).toFile();
        // limit, page and pageSize go into the request unchanged, and the tests pass 0 where the
        // output type does not use a value.
        ENGINE.queryPrpt(PrdQueryParamBuilder.aPrdQueryParam().withPrptType(type).withPrptId(ID)
                .withPrptPath(prpt.getPath()).withParams(params).withDesPath(out.getPath()).withQueryLimit(limit)
                .withQueryPage(page).withQueryPageSize(pageSize).build(), null);
        return out;
    }

    static String read(File file) throws Exception {
        return Files.readString(file.toPath(), StandardCharsets.UTF_8);
    }

    /**
     * json 结果中每行的 column 值
     */
    static List<Object> json(File file, String column) throws Exception {
        // Parses the file as a JSON array of objects and picks column from each one; a row without
        // that key yields null.
        return JSON.parseArray(read(file)).stream().map(row -> ((Map<?, ?>) row).get(column)).collect(Collectors.toList());
    }
}
