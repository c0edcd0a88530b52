/*
 * Holds the settings of one database connection (type id, host, port, database name, user and
 * password) plus a changed flag. Two instances compare and hash alike exactly when all six
 * connection settings match, so settings read at different times can be compared directly.
 */
package com.calnelor.prd.engine.bean;

import java.util.Objects;

/**
 * 数据源连接信息.
 *
 */
public class PrptDbDetail {

    /**
     * Compared as a plain int in equals, so two instances that never had it set (both 0) match on
     * this field.
     */
    private int idDataBaseType;
    private String hostName;
    private int port;
    private String databaseName;
    private String username;
    private String password;

    /**
     * Set by the provider when the settings differ from the ones seen before; it is left out of
     * equals and hashCode, which compare the connection settings only.
     */
    private boolean changed;

    public int getIdDataBaseType() {
        return idDataBaseType;
    }

    public void setIdDataBaseType(int idDataBaseType) {
        this.idDataBaseType = idDataBaseType;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public void setDatabaseName(String databaseName) {
        this.databaseName = databaseName;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    /**
     * Uses null-tolerant Objects.equals for the four strings, so two null host names count as
     * equal. The instanceof test lets subclass instances compare equal too, and a null argument
     * yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PrptDbDetail)) {
            return false;
        }
        PrptDbDetail that = (PrptDbDetail) o;
        return idDataBaseType == that.idDataBaseType && port == that.port
               && Objects.equals(hostName, that.hostName)
               && Objects.equals(databaseName, that.databaseName)
               && Objects.equals(username, that.username)
               && Objects.equals(password, that.password);
    }

    /**
     * Hashes the same six fields that equals compares. Changing any of them while the object sits
     * in a hash-based set or map leaves it under its old hash, where lookups no longer find it.
     */
    @Override
    public int hashCode() {
        return Objects.hash(idDataBaseType, hostName, port, databaseName, username, password);
    }

    /**
     * Prints every field except the password, so logging the object does not print the credential.
     */
    @Override
    public String toString() {
        return "PrptDbDetail{"
               + "idDataBaseType=" + idDataBaseType
               + ", hostName='" + hostName + '\''
               + ", port=" + port
               + ", databaseName='" + databaseName + '\''
               + ", username='" + username + '\''
               + ", changed=" + changed
               + '}';
    }
}
