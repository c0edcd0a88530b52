/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * What master and sub-reports share: data factory, query name, query limit, item band.
 */
public abstract class AbstractReportDefinition extends Element {

    private DataFactory dataFactory;
    private String query;
    private int queryLimit;
    private final ItemBand itemBand = new ItemBand();

    public DataFactory getDataFactory() {
        return dataFactory;
    }

    public void setDataFactory(final DataFactory dataFactory) {
        this.dataFactory = dataFactory;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    /**
     * The most rows the query returns; 0 or less means no limit.
     */
    public int getQueryLimit() {
        return queryLimit;
    }

    public void setQueryLimit(final int queryLimit) {
        this.queryLimit = queryLimit;
    }

    public ItemBand getItemBand() {
        return itemBand;
    }
}
