/*
 * Stand-in of Kettle (Pentaho Data Integration), written from the project's callers.
 */
package org.pentaho.di.core.database;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.pentaho.di.core.exception.KettleException;

/**
 * A connection of a transformation: name, database type (MYSQL, POSTGRESQL, GREENPLUM), access
 * (Native or JNDI), host, port, database, user, password and attributes (USE_POOLING = Y marks
 * a pooled connection).
 */
public class DatabaseMeta {

    public static final int TYPE_ACCESS_NATIVE = 0;
    public static final int TYPE_ACCESS_JNDI = 4;

    private String name;
    private String pluginId;
    private int accessType = TYPE_ACCESS_NATIVE;
    private String hostname;
    private String databaseName;
    private String databasePort;
    private String username;
    private String password;
    private final Map<String, String> attributes = new HashMap<>();

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public void setPluginId(final String pluginId) {
        this.pluginId = pluginId;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(final int accessType) {
        this.accessType = accessType;
    }

    public String getAccessTypeDesc() {
        switch (accessType) {
            case TYPE_ACCESS_JNDI:
                return "JNDI";
            default:
                return "Native";
        }
    }

    /**
     * "JNDI" (any case) to the JNDI access type; anything else is native.
     */
    public static int getAccessType(final String description) {
        if ("JNDI".equalsIgnoreCase(description)) {
            return TYPE_ACCESS_JNDI;
        }
        return TYPE_ACCESS_NATIVE;
    }

    public void setHostname(final String hostname) {
        this.hostname = hostname;
    }

    /**
     * The database name; for a JNDI connection, the JNDI name.
     */
    public String getDatabaseName() {
        return databaseName;
    }

    public void setDBName(final String databaseName) {
        this.databaseName = databaseName;
    }

    public void setDBPort(final String databasePort) {
        this.databasePort = databasePort;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public void setAttribute(final String code, final String value) {
        attributes.put(code, value);
    }

    public boolean isUsingConnectionPool() {
        return "Y".equalsIgnoreCase(attributes.get("USE_POOLING"));
    }

    /**
     * Nothing to do: each run opens its own connection from the current settings.
     */
    public void setChanged() {
    }

    /**
     * The JDBC URL of a native connection.
     */
    public String getURL() throws KettleException {
        if (accessType != TYPE_ACCESS_NATIVE) {
            throw new KettleException("Connection " + name + ": access " + getAccessTypeDesc() + " is not supported");
        }
        final String type = pluginId == null ? "" : pluginId.toUpperCase();
        final String port = databasePort == null || databasePort.trim().isEmpty() ? "" : ":" + databasePort.trim();
        switch (type) {
            case "MYSQL":
                return "jdbc:mysql://" + hostname + port + "/" + databaseName;
            case "POSTGRESQL":
            case "GREENPLUM":
                return "jdbc:postgresql://" + hostname + port + "/" + databaseName;
            default:
                throw new KettleException("Connection " + name + ": database type " + pluginId + " is not supported");
        }
    }

    /**
     * A new JDBC connection (the caller closes it).
     */
    public Connection openConnection() throws KettleException, SQLException {
        return DriverManager.getConnection(getURL(), username, password);
    }

    @Override
    public String toString() {
        return "DatabaseMeta{name=" + name + ", type=" + pluginId + ", access=" + getAccessTypeDesc()
               + ", host=" + hostname + ", port=" + databasePort + ", database=" + databaseName
               + ", user=" + username + '}';
    }
}
