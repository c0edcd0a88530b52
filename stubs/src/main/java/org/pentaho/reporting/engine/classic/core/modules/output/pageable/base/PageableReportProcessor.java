/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.pageable.base;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.layout.output.AbstractReportProcessor;
import org.pentaho.reporting.engine.classic.core.layout.output.OutputProcessor;

/**
 * Runs a report into a paged output processor (PDF).
 */
public class PageableReportProcessor extends AbstractReportProcessor {

    public PageableReportProcessor(final MasterReport report, final OutputProcessor outputProcessor) {
        super(report, outputProcessor);
    }
}
