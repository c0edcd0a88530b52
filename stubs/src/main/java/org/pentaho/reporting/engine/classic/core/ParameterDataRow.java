/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A snapshot of another data row's values.
 */
public class ParameterDataRow implements DataRow {

    private final Map<String, Object> values = new LinkedHashMap<>();

    public ParameterDataRow(final DataRow source) {
        if (source != null) {
            for (String name : source.getColumnNames()) {
                values.put(name, source.get(name));
            }
        }
    }

    @Override
    public Object get(final String name) {
        return values.get(name);
    }

    @Override
    public String[] getColumnNames() {
        return values.keySet().toArray(new String[0]);
    }
}
