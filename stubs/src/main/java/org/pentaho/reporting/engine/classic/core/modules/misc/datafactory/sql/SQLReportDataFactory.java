/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.misc.datafactory.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.AbstractDataFactory;
import org.pentaho.reporting.engine.classic.core.DataRow;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.cache.DataCacheKey;

/**
 * Named SQL queries on the connections of a provider. "${name}" in a query is a parameter, bound
 * from the data row as a JDBC parameter.
 */
public class SQLReportDataFactory extends AbstractDataFactory {

    private final ConnectionProvider connectionProvider;
    private final Map<String, String> queries = new LinkedHashMap<>();

    public SQLReportDataFactory(final ConnectionProvider connectionProvider) {
        this.connectionProvider = connectionProvider;
    }

    public void setQuery(final String name, final String sql) {
        queries.put(name, sql);
    }

    private ParametrizedSql bind(final String query, final DataRow parameters) throws ReportDataFactoryException {
        final String sql = queries.get(query);
        if (sql == null) {
            throw new ReportDataFactoryException("No such query: " + query);
        }
        return ParametrizedSql.bind(sql, name -> parameters == null ? null : parameters.get(name));
    }

    @Override
    protected TableModel queryDirect(final String query, final DataRow parameters, final int limit, final int timeout)
            throws ReportDataFactoryException {
        final ParametrizedSql sql = bind(query, parameters);
        // User and password are always null here. The engine's SQL data factory can take them from
        // data row fields named in its setup.
        try (Connection connection = connectionProvider.createConnection(null, null)) {
            if (connection == null) {
                throw new ReportDataFactoryException("No connection for query " + query);
            }
            return sql.execute(connection, limit, timeout);
        } catch (SQLException e) {
            throw new ReportDataFactoryException("Query " + query + " failed: " + e.getMessage(), e);
        }
    }

    @Override
    protected DataCacheKey createCacheKey(final String query, final DataRow parameters, final int limit)
            throws ReportDataFactoryException {
        final ParametrizedSql sql = bind(query, parameters);
        final DataCacheKey key = new DataCacheKey();
        key.addAttribute("connection", connectionProvider.getConnectionHash());
        key.addAttribute("sql", sql.getSql());
        key.addAttribute("limit", limit);
        final List<Object> values = sql.getValues();
        for (int i = 0; i < values.size(); i++) {
            key.addParameter(String.format("%05d", i), values.get(i));
        }
        return key;
    }
}
