/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.DataRow;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * Runs a transformation and gives the rows of one of its steps.
 */
public interface KettleTransformationProducer {

    /**
     * @param queryLimit most rows, 0 or less: all
     * @param contextKey key of the bundle entry of the data source (file names resolve from it)
     */
    TableModel performQuery(DataRow parameters, int queryLimit, ResourceManager resourceManager,
                            ResourceKey contextKey) throws ReportDataFactoryException;

    /**
     * Identifies what is run (for the data cache key).
     */
    Object getQueryHash(ResourceKey contextKey);
}
