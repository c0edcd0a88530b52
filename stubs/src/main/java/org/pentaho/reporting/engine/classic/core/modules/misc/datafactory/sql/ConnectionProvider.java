/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.sql;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

/**
 * Gives the SQL data factory its connections.
 */
public interface ConnectionProvider extends Serializable {

    /**
     * A connection the caller closes. User and password may be null (the provider's own apply).
     */
    Connection createConnection(String user, String password) throws SQLException;

    /**
     * Identifies the connection's source (for the data cache key).
     */
    Object getConnectionHash();
}
