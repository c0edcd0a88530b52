/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.layout.output;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.libraries.base.config.Configuration;

/**
 * Receives the rows of a report run as a plain table and writes them in its format.
 */
public interface OutputProcessor {

    Configuration getConfiguration();

    /**
     * The table starts; the header is the query's column names.
     */
    void processingStarted(MasterReport report, String[] columnNames) throws ReportProcessingException;

    /**
     * The engine's processor receives laid-out pages, never raw rows.
     */
    void processRow(Object[] values) throws ReportProcessingException;

    /**
     * The table is complete: write out and release what is held (not the caller's stream).
     */
    void processingFinished() throws ReportProcessingException;

    /**
     * Pages written so far.
     */
    int getPageCount();
}
