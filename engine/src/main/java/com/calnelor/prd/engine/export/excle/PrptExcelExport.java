/*
 * Writes a MasterReport to an output stream as an Excel workbook using the flow table layout.
 * createXLS checks its arguments and hands off to processFlowXls, which builds a
 * FlowExcelOutputProcessor over the stream, wraps it in a FlowReportProcessor with the optional
 * progress listener, and runs it through PrptProcessUtil.doProcess. The stream is closed when
 * processing ends, whether it succeeds or throws.
 */
package com.calnelor.prd.engine.export.excle;

import com.calnelor.prd.engine.util.PrptProcessUtil;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.engine.classic.core.modules.output.table.base.FlowReportProcessor;
import org.pentaho.reporting.engine.classic.core.modules.output.table.xls.FlowExcelOutputProcessor;

/**
 * 不用模板
 */
public final class PrptExcelExport {

    private PrptExcelExport() {

    }

    /**
     * 导出excel
     *
     * @param report
     * @param fout
     * @param listener
     * @throws IOException
     * @throws ReportProcessingException
     */
    public static void createXLS(final MasterReport report, final OutputStream fout, ReportProgressListener listener)
            throws IOException, ReportProcessingException {
        // Both arguments are checked before any output processor is built, so a null fails fast
        // and nothing is written.
        if (report == null) {
            throw new NullPointerException();
        }
        if (fout == null) {
            throw new NullPointerException();
        }

        processFlowXls(report, fout,listener);
    }


    private static void processFlowXls(final MasterReport report, OutputStream fout,ReportProgressListener listener)
            throws ReportProcessingException, IOException {

        final FlowExcelOutputProcessor target =
                new FlowExcelOutputProcessor(report.getConfiguration(), fout, report.getResourceManager());
        // The xlsx flag is switched off, so the output uses the older xls format.
        target.setUseXlsxFormat(false);
        final FlowReportProcessor reportProcessor = new FlowReportProcessor(report, target);
        // The listener is optional; with null, processing runs without progress events being
        // registered on the processor.
        if (listener != null) {
            reportProcessor.addReportProgressListener(listener);
        }
        try {
            PrptProcessUtil.doProcess(listener, reportProcessor);
        } finally {
            // Closing here means the caller's stream is always closed on return, even after an
            // exception, so callers must not write to it afterwards.
            IOUtils.closeQuietly(fout);
        }
    }


}
