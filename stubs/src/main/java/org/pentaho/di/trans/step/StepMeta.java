/*
 * Stand-in of Kettle (Pentaho Data Integration), written from the project's callers.
 */
package org.pentaho.di.trans.step;

import org.pentaho.di.core.database.DatabaseMeta;

/**
 * A step of a transformation; the stand-in keeps what a table-input step needs.
 */
public class StepMeta {

    public static final String TYPE_TABLE_INPUT = "TableInput";

    private final String name;
    private final String typeId;
    private final DatabaseMeta databaseMeta;
    private final String sql;
    private final int rowLimit;

    public StepMeta(final String name, final String typeId, final DatabaseMeta databaseMeta, final String sql,
                    final int rowLimit) {
        this.name = name;
        this.typeId = typeId;
        this.databaseMeta = databaseMeta;
        this.sql = sql;
        this.rowLimit = rowLimit;
    }

    public String getName() {
        return name;
    }

    public String getTypeId() {
        return typeId;
    }

    /**
     * The step's connection, or null.
     */
    public DatabaseMeta getDatabaseMeta() {
        return databaseMeta;
    }

    public String getSql() {
        return sql;
    }

    /**
     * Most rows, 0: all.
     */
    public int getRowLimit() {
        return rowLimit;
    }
}
