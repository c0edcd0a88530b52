/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * A query result held in memory: column names, column types and rows.
 */
public class TypedTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final List<String> columnNames = new ArrayList<>();
    private final List<Class<?>> columnTypes = new ArrayList<>();
    private final List<Object[]> rows = new ArrayList<>();

    public TypedTableModel() {
    }

    /**
     * A copy of another table.
     */
    public TypedTableModel(final TableModel source) {
        for (int c = 0; c < source.getColumnCount(); c++) {
            addColumn(source.getColumnName(c), source.getColumnClass(c));
        }
        for (int r = 0; r < source.getRowCount(); r++) {
            final Object[] row = new Object[columnNames.size()];
            for (int c = 0; c < row.length; c++) {
                row[c] = source.getValueAt(r, c);
            }
            rows.add(row);
        }
    }

    public void addColumn(final String name, final Class<?> type) {
        columnNames.add(name);
        columnTypes.add(type == null ? Object.class : type);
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
    public Class<?> getColumnClass(final int column) {
        return columnTypes.get(column);
    }

    @Override
    public Object getValueAt(final int row, final int column) {
        return rows.get(row)[column];
    }
}
