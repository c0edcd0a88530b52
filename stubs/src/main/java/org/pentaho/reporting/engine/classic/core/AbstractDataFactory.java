/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.cache.DataCache;
import org.pentaho.reporting.engine.classic.core.cache.DataCacheKey;
import org.pentaho.reporting.engine.classic.core.states.QueryDataRowWrapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the data factories: results go through the {@link DataCache} the engine configuration
 * names, keyed by {@link #createCacheKey}.
 */
public abstract class AbstractDataFactory implements DataFactory {

    private static final Logger log = LoggerFactory.getLogger(AbstractDataFactory.class);

    @Override
    public final TableModel queryData(final String query, final DataRow parameters) throws ReportDataFactoryException {
        int limit = 0;
        int timeout = 0;
        if (parameters instanceof QueryDataRowWrapper) {
            limit = ((QueryDataRowWrapper) parameters).getQueryLimit();
            timeout = ((QueryDataRowWrapper) parameters).getQueryTimeout();
        }
        final DataCache cache = findCache();
        final DataCacheKey key = cache == null ? null : createCacheKey(query, parameters, Math.max(limit, 0));
        if (key != null) {
            final TableModel cached = cache.get(key);
            if (cached != null) {
                log.debug("Query served from cache: {}", key);
                return cached;
            }
        }
        final TableModel result = queryDirect(query, parameters, limit, timeout);
        return key == null ? result : cache.put(key, result);
    }

    /**
     * Runs the query.
     *
     * @param limit most rows, 0 or less: all
     * @param timeout seconds, 0 or less: none
     */
    protected abstract TableModel queryDirect(String query, DataRow parameters, int limit, int timeout)
            throws ReportDataFactoryException;

    /**
     * The key of this run in the data cache, or null when the run is not to be cached.
     */
    protected abstract DataCacheKey createCacheKey(String query, DataRow parameters, int limit)
            throws ReportDataFactoryException;

    private static DataCache findCache() {
        final ClassicEngineBoot boot = ClassicEngineBoot.getInstance();
        if (boot.getGlobalConfig().getConfigProperty(DataCache.class.getName()) == null) {
            return null;
        }
        try {
            return boot.getObjectFactory().get(DataCache.class);
        } catch (RuntimeException e) {
            log.warn("Data cache not available", e);
            return null;
        }
    }
}
