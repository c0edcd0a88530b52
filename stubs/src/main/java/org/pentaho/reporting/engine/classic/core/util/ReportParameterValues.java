/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.DataRow;

/**
 * The report's parameter values, as a data row.
 */
public class ReportParameterValues implements DataRow {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public synchronized void put(final String name, final Object value) {
        values.put(name, value);
    }

    @Override
    public synchronized Object get(final String name) {
        return values.get(name);
    }

    @Override
    public synchronized String[] getColumnNames() {
        return values.keySet().toArray(new String[0]);
    }
}
