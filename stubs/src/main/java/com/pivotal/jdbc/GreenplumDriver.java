// Stand-in for the Greenplum JDBC driver (com.pivotal.jdbc.GreenplumDriver): it hands each connection
// on to PostgreSQL's driver, since a PostgreSQL server serves the Greenplum-type data sources here.
package com.pivotal.jdbc;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Accepts {@code jdbc:pivotal:greenplum://host:port;DatabaseName=db[;key=value...]} (keys
 * case-insensitive, other keys ignored) and connects through {@code org.postgresql.Driver} with
 * {@code jdbc:postgresql://host:port/db} and the given properties (user, password).
 */
public class GreenplumDriver implements Driver {

    public static final String URL_PREFIX = "jdbc:pivotal:greenplum://";

    private static final String DATABASE_NAME_KEY = "databasename";

    private final Driver postgres = new org.postgresql.Driver();

    static {
        try {
            DriverManager.registerDriver(new GreenplumDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            // JDBC contract: not our URL, let DriverManager try the next driver
            return null;
        }
        return postgres.connect(toPostgresUrl(url), info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.regionMatches(true, 0, URL_PREFIX, 0, URL_PREFIX.length());
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return new DriverPropertyInfo[0];
        }
        return postgres.getPropertyInfo(toPostgresUrl(url), info);
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException("getParentLogger");
    }

    /** {@code jdbc:pivotal:greenplum://h:p;DatabaseName=d;...} to {@code jdbc:postgresql://h:p/d}. */
    static String toPostgresUrl(String url) throws SQLException {
        String[] parts = url.substring(URL_PREFIX.length()).split(";");
        String hostPort = parts[0].trim();
        if (hostPort.isEmpty()) {
            throw new SQLException("no host in Greenplum URL: " + url);
        }
        String database = "";
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq < 0) {
                continue;
            }
            String key = parts[i].substring(0, eq).trim().toLowerCase(Locale.ROOT);
            if (DATABASE_NAME_KEY.equals(key)) {
                database = parts[i].substring(eq + 1).trim();
            }
        }
        return "jdbc:postgresql://" + hostPort + "/" + URLEncoder.encode(database, StandardCharsets.UTF_8);
    }
}
