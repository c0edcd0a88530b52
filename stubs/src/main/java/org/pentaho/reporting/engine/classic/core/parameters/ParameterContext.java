/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;

/**
 * What parameter definitions and the validator see of a report.
 */
public interface ParameterContext {

    ReportParameterValues getParameterValues();

    void close() throws ReportDataFactoryException;
}
