/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.cache;

import javax.swing.table.TableModel;

/**
 * Keeps query results. The engine asks the object factory for the implementation the
 * configuration names under this interface's name; with none configured nothing is cached.
 */
public interface DataCache {

    /**
     * The kept result, or null.
     */
    TableModel get(DataCacheKey key);

    /**
     * Keeps the result and returns the model to use from now on.
     */
    TableModel put(DataCacheKey key, TableModel model);
}
