/*
 * Renders a MasterReport into one HTML file plus a folder of side resources. process opens the
 * target file, wraps it in a StreamRepository as the content root, and uses a FileRepository over
 * the resource folder as the data location. createStreamProcessor wires a
 * StreamHtmlOutputProcessor to an AllItemsHtmlPrinter that writes the page to the content root and
 * the resource files to the data location, with resource links rewritten to a URL path built from
 * reportId. The file stream is closed in finally whether rendering succeeds or throws.
 */
package com.calnelor.prd.engine.export.html;

import com.calnelor.prd.engine.export.html.printer.AllItemsHtmlPrinter;
import com.calnelor.prd.engine.export.html.printer.HtmlPrinter;
import com.calnelor.prd.engine.export.html.processor.HtmlOutputProcessor;
import com.calnelor.prd.engine.export.html.processor.NameGenerator;
import com.calnelor.prd.engine.export.html.processor.StreamHtmlOutputProcessor;
import com.calnelor.prd.engine.util.PrptProcessUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.commons.io.IOUtils;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.engine.classic.core.layout.output.AbstractReportProcessor;
import org.pentaho.reporting.engine.classic.core.modules.output.table.base.StreamReportProcessor;
import org.pentaho.reporting.engine.classic.core.modules.output.table.html.StaticURLRewriter;
import org.pentaho.reporting.libraries.repository.ContentIOException;
import org.pentaho.reporting.libraries.repository.ContentLocation;
import org.pentaho.reporting.libraries.repository.DefaultNameGenerator;
import org.pentaho.reporting.libraries.repository.file.FileRepository;
import org.pentaho.reporting.libraries.repository.stream.StreamRepository;

/**
 * html
 * 不用模板
 */
public final class PrptHtmlExport {

    private PrptHtmlExport() {

    }

    private static AbstractReportProcessor createStreamProcessor(MasterReport report, final ContentLocation targetRoot, final ContentLocation dataLocation, final String reportId) throws Exception {
        final HtmlOutputProcessor outputProcessor = new StreamHtmlOutputProcessor(report.getConfiguration());
        final HtmlPrinter printer = new AllItemsHtmlPrinter(report.getResourceManager());
        // The page itself goes to the stream-backed root, named from the base name "index" with
        // the "html" suffix.
        printer.setContentWriter(targetRoot, new DefaultNameGenerator(targetRoot, "index", "html"));
        // Resource files such as images get their names from the project's NameGenerator in the
        // data location, not from the default generator.
        printer.setDataWriter(dataLocation, new NameGenerator(dataLocation));
        // The {0} placeholder is where StaticURLRewriter puts each data file's name; string
        // concatenation turns a null reportId into the text "null".
        String basePath = "/api/report/pentaho/public/report_engine/v1/extional/" + reportId + "/{0}";
        printer.setUrlRewriter(new StaticURLRewriter(basePath));

        outputProcessor.setPrinter(printer);

        return new StreamReportProcessor(report, outputProcessor);
    }

    public static void process(final MasterReport report, String reportId, final File desFile, ReportProgressListener listener) throws Exception {
        // Passing null as resourceFolder makes the other overload write resources into the
        // directory that holds desFile.
        process(report,reportId,desFile, null,listener);
    }

    /**
     * 输出目录必须存在
     *
     * @param report
     * @param desFile 输出的html文件；未指定资源目录时，资源写到其所在目录
     * @throws Exception
     */
    public static void process(final MasterReport report, String reportId, final File desFile, final File resourceFolder, ReportProgressListener listener) throws Exception {
        if (report == null) {
            throw new NullPointerException();
        }
        if (desFile == null) {
            throw new NullPointerException();
        }

        // The try covers processor setup too, so the stream is closed if setup throws.
        OutputStream fileOutputStream = new FileOutputStream(desFile);
        try {
            final StreamRepository targetRepository = new StreamRepository(fileOutputStream);
            final ContentLocation targetRoot = targetRepository.getRoot();

            // When no resource folder is given, the data location falls back to the HTML file's
            // parent directory.
            AbstractReportProcessor streamProcessor = createStreamProcessor(report, targetRoot, getDataLocation(resourceFolder == null ? desFile.getParentFile() : resourceFolder), reportId);
            PrptProcessUtil.doProcess(listener, streamProcessor);
        } finally {
            IOUtils.closeQuietly(fileOutputStream);
        }
    }

    /**
     * The FileRepository is rooted at the given directory, which must already exist as stated in
     * the process doc comment.
     */
    private static ContentLocation getDataLocation(File file) throws ContentIOException {
        final FileRepository dataRepository = new FileRepository(file);
        return dataRepository.getRoot();
    }
}
