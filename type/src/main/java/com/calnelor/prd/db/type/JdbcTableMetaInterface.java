package com.calnelor.prd.db.type;

import com.zaxxer.hikari.HikariConfig;
import com.zaxxer.hikari.HikariDataSource;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 数据库信息元数据获取.
 *
 */
public abstract class JdbcTableMetaInterface {

    private static final Logger log = LoggerFactory.getLogger(JdbcTableMetaInterface.class);
    private static final String ADD_FIELD_SQL = "ALTER TABLE %s ADD %s %s;";
    private static final String DROP_FIELD_SQL = "ALTER TABLE %s DROP COLUMN %s;";

    /**
     * 数据库类型
     *
     * @return db type
     */
    public abstract int dbType();

    /**
     * driver.
     *
     * @return driver
     */
    public abstract String driverClassName();

    /**
     * 验证语句SQL.
     *
     * @return validation query
     */
    public abstract String validationQuery();

    /**
     * 获取所有表的SQL.
     *
     * @return tables query
     */
    public abstract String getDataSourceTablesSql();

    /**
     * 获取所有视图的SQL.
     *
     * @return views query
     */
    public abstract String getDataSourceViewsSql();

    /**
     * 获取表字段的SQL.
     *
     * @return table fields query
     */
    public abstract String getDataSourceTableFieldsSql(String tableName);

    /**
     * 获取所有表字段的SQL.
     *
     * @return all table fields query
     */
    public abstract String getAllTablesAndFieldsSQL();

    /**
     * 获取JDBC连接地址.
     *
     * @return jdbc url
     */
    public abstract String url(String host, int port, String databaseName, String username, String password);

    /**
     * 获取数据源.
     *
     * @param host         db host
     * @param port         db port
     * @param databaseName schema
     * @param username     username
     * @param password     password
     * @return datasource
     */
    public HikariDataSource dataSource(String host, int port, String databaseName, String username, String password, Map<String, String> attributes) {
        HikariConfig hikariConfig = new HikariConfig();
        // Credentials are handed to url() and also set on the pool below, so a subclass may either
        // embed them in the URL or leave them out.
        hikariConfig.setJdbcUrl(url(host, port, databaseName, username, password));
        hikariConfig.setDriverClassName(driverClassName());
        hikariConfig.setUsername(username);
        hikariConfig.setPassword(password);
        // Opens a new pool on every call, and attributes is not applied to it; the caller owns the
        // pool and must close it.
        return new HikariDataSource(hikariConfig);
    }

    /**
     * 测试数据库连接信息的有效性.
     *
     * @param host         db host
     * @param port         db port
     * @param databaseName schema
     * @param username     username
     * @param password     password
     */
    public boolean testDataSource(String host, int port, String databaseName, String username, String password, Map<String, String> attributes) {
        String url = url(host, port, databaseName, username, password);
        Connection connection = null;
        Statement statement = null;
        try {
            connection = DriverManager.getConnection(url, username, password);
            statement = connection.createStatement();
            // execute returns true only when the validation query yields a ResultSet, so a query
            // that succeeds without producing rows still reports false.
            return statement.execute(validationQuery());
        } catch (SQLException e) {
            // Any SQL failure, whether a bad URL, wrong credentials or a failing validation query,
            // is printed and ends in false rather than being thrown to the caller.
            e.printStackTrace();
        } finally {
            // Runs on success and on failure alike; either handle may still be null if the
            // connection or statement was never created.
            release(statement, connection);
        }
        return false;
    }

    /**
     * Closes the statement before its connection. Each close has its own try, so a failure closing
     * the statement still lets the connection close.
     */
    protected void release(Statement statement, Connection connection) {
        if (statement != null) {
            try {
                statement.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }
}
