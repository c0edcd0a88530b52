/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.states;

import java.util.List;

import org.pentaho.reporting.engine.classic.core.DataRow;

/**
 * A data row carrying the query's limit and timeout (0 or less: none); sort constraints are
 * not applied by the stand-in.
 */
public class QueryDataRowWrapper implements DataRow {

    private final DataRow parent;
    private final int queryTimeout;
    private final int queryLimit;

    public QueryDataRowWrapper(final DataRow parent, final int queryTimeout, final int queryLimit,
                               final List<String> sortConstraints) {
        this.parent = parent;
        this.queryTimeout = queryTimeout;
        this.queryLimit = queryLimit;
    }

    @Override
    public Object get(final String name) {
        return parent.get(name);
    }

    @Override
    public String[] getColumnNames() {
        return parent.getColumnNames();
    }

    public int getQueryTimeout() {
        return queryTimeout;
    }

    public int getQueryLimit() {
        return queryLimit;
    }
}
