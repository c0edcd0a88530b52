/*
 * Drives an HtmlPrinter through one report run. processingStarted opens the document with the
 * report name as the title and the column names as the header, processRow writes each row, and
 * processingFinished closes the document. IOExceptions from the printer are rethrown as
 * ReportProcessingException with the cause kept. The page count is 1 once the document has
 * started.
 */
package com.calnelor.prd.engine.export.html.processor;

import com.calnelor.prd.engine.export.html.printer.HtmlPrinter;

import java.io.IOException;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.libraries.base.config.Configuration;

/**
 * 输出为一个 html 文档(流式), 全部行在一页
 */
public class StreamHtmlOutputProcessor implements HtmlOutputProcessor {

    private final Configuration configuration;
    private HtmlPrinter printer;
    /**
     * Stays 0 until processingStarted succeeds, then becomes 1, since every row goes onto the one
     * page.
     */
    private int pageCount;

    public StreamHtmlOutputProcessor(Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public void setPrinter(HtmlPrinter printer) {
        this.printer = printer;
    }

    @Override
    public void processingStarted(MasterReport report, String[] columnNames) throws ReportProcessingException {
        try {
            // setPrinter must have been called first; with no printer this line throws a
            // NullPointerException.
            printer.startDocument(report.getName(), columnNames);
            // Set only after startDocument returns, so a failed start leaves the count at 0.
            pageCount = 1;
        } catch (IOException e) {
            throw new ReportProcessingException("Failed to start the html document", e);
        }
    }

    @Override
    public void processRow(Object[] values) throws ReportProcessingException {
        try {
            printer.printRow(values);
        } catch (IOException e) {
            throw new ReportProcessingException("Failed to write a html row", e);
        }
    }

    @Override
    public void processingFinished() throws ReportProcessingException {
        try {
            printer.endDocument();
        } catch (IOException e) {
            throw new ReportProcessingException("Failed to finish the html document", e);
        }
    }

    @Override
    public int getPageCount() {
        return pageCount;
    }
}
