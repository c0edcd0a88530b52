/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

import javax.swing.table.TableModel;

/**
 * Runs named queries with parameters from a data row.
 */
public interface DataFactory {

    TableModel queryData(String query, DataRow parameters) throws ReportDataFactoryException;
}
