/*
 * Renders a report to PDF on a caller's stream, using the engine's paged PDF output processor and
 * report processor. PrptProcessUtil.doProcess runs the processing and reports progress to the
 * listener. The stream is closed afterwards whether processing succeeds or fails.
 */
package com.calnelor.prd.engine.export.pdf;

import com.calnelor.prd.engine.util.PrptProcessUtil;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.engine.classic.core.modules.output.pageable.base.PageableReportProcessor;
import org.pentaho.reporting.engine.classic.core.modules.output.pageable.pdf.PdfOutputProcessor;

/**
 * pdf
 * 不用模板
 */
public final class PrptPdfExport {

    private PrptPdfExport() {

    }

    /**
     * 导出pdf, 结束后关闭输出流
     *
     * @param report
     * @param fout
     * @param listener
     * @throws IOException
     * @throws ReportProcessingException
     */
    public static void createPDF(final MasterReport report, final OutputStream fout, ReportProgressListener listener)
            throws IOException, ReportProcessingException {
        // A null report or stream fails at once, before any processor is built.
        if (report == null) {
            throw new NullPointerException();
        }
        if (fout == null) {
            throw new NullPointerException();
        }

        // The output processor takes its configuration and resource manager from the report
        // itself.
        final PdfOutputProcessor target =
                new PdfOutputProcessor(report.getConfiguration(), fout, report.getResourceManager());
        final PageableReportProcessor reportProcessor = new PageableReportProcessor(report, target);
        try {
            PrptProcessUtil.doProcess(listener, reportProcessor);
        } finally {
            // Errors while closing are ignored, so if processing failed, the caller sees that
            // exception rather than a close error.
            IOUtils.closeQuietly(fout);
        }
    }
}
