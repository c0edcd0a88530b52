/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * A query result held in memory: column names and rows.
 */
public class TypedTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<String> columnNames = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    /**
     * Only the column's name is kept, with no type, so every column's class is Object, unlike
     * Pentaho's TypedTableModel, which stores a type per column.
     */
    public void addColumn(final String name) {
        columnNames.add(name);
    }

    public void addRow(final Object... values) {
        final Object[] row = new Object[columnNames.size()];
        System.arraycopy(values, 0, row, 0, Math.min(values.length, row.length));
        rows.add(row);
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(final int column) {
        return columnNames.get(column);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return rows.get(row)[column];
    }
}
