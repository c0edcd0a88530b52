/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pentaho.reporting.engine.classic.core.util.TypedTableModel;

/**
 * An SQL text whose "${name}" markers are replaced by JDBC "?" markers, with the values to bind.
 * A multi-value (Object[] or collection) gives one "?" per value ("?" bound to null when empty).
 */
public final class ParametrizedSql {

    private static final Pattern MARKER = Pattern.compile("\\$\\{([^}]+)}");

    private final String sql;
    private final List<Object> values;

    private ParametrizedSql(final String sql, final List<Object> values) {
        this.sql = sql;
        this.values = values;
    }

    /**
     * @param lookup gives the value of a parameter name
     */
    public static ParametrizedSql bind(final String text, final Function<String, Object> lookup) {
        final StringBuilder sql = new StringBuilder();
        final List<Object> values = new ArrayList<>();
        final Matcher matcher = MARKER.matcher(text);
        int last = 0;
        while (matcher.find()) {
            sql.append(text, last, matcher.start());
            last = matcher.end();
            final String name = matcher.group(1).trim();
            final Object value = lookup.apply(name);
            final List<Object> expanded = expand(value);
            for (int i = 0; i < expanded.size(); i++) {
                sql.append(i == 0 ? "?" : ", ?");
                values.add(toJdbc(expanded.get(i)));
            }
        }
        sql.append(text.substring(last));
        return new ParametrizedSql(sql.toString(), values);
    }

    private static List<Object> expand(final Object value) {
        final List<Object> list = new ArrayList<>();
        if (value instanceof Object[]) {
            Collections.addAll(list, (Object[]) value);
        } else if (value instanceof Collection) {
            list.addAll((Collection<?>) value);
        } else {
            list.add(value);
        }
        if (list.isEmpty()) {
            list.add(null);
        }
        return list;
    }

    private static Object toJdbc(final Object value) {
        if (value instanceof java.util.Date && !(value instanceof java.sql.Date)
                && !(value instanceof java.sql.Timestamp) && !(value instanceof java.sql.Time)) {
            return new java.sql.Timestamp(((java.util.Date) value).getTime());
        }
        return value;
    }

    public String getSql() {
        return sql;
    }

    public List<Object> getValues() {
        return values;
    }

    /**
     * Runs the query on the connection (which stays open) and reads all rows.
     *
     * @param limit most rows, 0 or less: all
     * @param timeout seconds, 0 or less: none
     */
    public TypedTableModel execute(final Connection connection, final int limit, final int timeout) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            if (limit > 0) {
                statement.setMaxRows(limit);
            }
            if (timeout > 0) {
                statement.setQueryTimeout(timeout);
            }
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return read(resultSet);
            }
        }
    }

    private static TypedTableModel read(final ResultSet resultSet) throws SQLException {
        final TypedTableModel model = new TypedTableModel();
        final ResultSetMetaData meta = resultSet.getMetaData();
        final int columns = meta.getColumnCount();
        for (int c = 1; c <= columns; c++) {
            model.addColumn(meta.getColumnLabel(c));
        }
        while (resultSet.next()) {
            final Object[] row = new Object[columns];
            for (int c = 1; c <= columns; c++) {
                row[c - 1] = resultSet.getObject(c);
            }
            model.addRow(row);
        }
        return model;
    }
}
