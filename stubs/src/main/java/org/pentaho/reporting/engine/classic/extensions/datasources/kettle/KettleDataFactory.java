/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.AbstractDataFactory;
import org.pentaho.reporting.engine.classic.core.DataRow;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.cache.DataCacheKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * Named queries, each run by a transformation producer. The data cache key holds all data-row
 * values, as the transformation's SQL may read any of them.
 */
public class KettleDataFactory extends AbstractDataFactory {

    private final Map<String, KettleTransformationProducer> queries = new LinkedHashMap<>();
    private final ResourceManager resourceManager;
    private final ResourceKey contextKey;

    /**
     * @param contextKey key of the bundle entry of the data source
     */
    public KettleDataFactory(final ResourceManager resourceManager, final ResourceKey contextKey) {
        this.resourceManager = resourceManager;
        this.contextKey = contextKey;
    }

    public void setQuery(final String name, final KettleTransformationProducer producer) {
        queries.put(name, producer);
    }

    private KettleTransformationProducer producer(final String query) throws ReportDataFactoryException {
        final KettleTransformationProducer producer = queries.get(query);
        if (producer == null) {
            throw new ReportDataFactoryException("No such query: " + query);
        }
        return producer;
    }

    @Override
    protected TableModel queryDirect(final String query, final DataRow parameters, final int limit, final int timeout)
            throws ReportDataFactoryException {
        return producer(query).performQuery(parameters, limit, resourceManager, contextKey);
    }

    @Override
    protected DataCacheKey createCacheKey(final String query, final DataRow parameters, final int limit)
            throws ReportDataFactoryException {
        final DataCacheKey key = new DataCacheKey();
        key.addAttribute("kettle", producer(query).getQueryHash(contextKey));
        key.addAttribute("limit", limit);
        if (parameters != null) {
            for (String name : parameters.getColumnNames()) {
                key.addParameter(name, parameters.get(name));
            }
        }
        return key;
    }
}
