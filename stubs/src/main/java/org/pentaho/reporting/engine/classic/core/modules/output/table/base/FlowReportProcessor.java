/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.base;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.layout.output.AbstractReportProcessor;
import org.pentaho.reporting.engine.classic.core.layout.output.OutputProcessor;

/**
 * Runs a report into a table output processor.
 */
public class FlowReportProcessor extends AbstractReportProcessor {

    public FlowReportProcessor(final MasterReport report, final OutputProcessor outputProcessor) {
        super(report, outputProcessor);
    }
}
