/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportDataFactoryException;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;

/**
 * The parameter context of a master report: its parameter values.
 */
public class DefaultParameterContext implements ParameterContext {

    private final MasterReport report;

    public DefaultParameterContext(final MasterReport report) {
        this.report = report;
    }

    @Override
    public ReportParameterValues getParameterValues() {
        return report.getParameterValues();
    }

    /**
     * Nothing is held open by the stand-in.
     */
    @Override
    public void close() throws ReportDataFactoryException {
    }
}
