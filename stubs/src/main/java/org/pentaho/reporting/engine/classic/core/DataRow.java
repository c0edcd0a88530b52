/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * Named values a query reads its parameters from.
 */
public interface DataRow {

    Object get(String name);

    String[] getColumnNames();
}
