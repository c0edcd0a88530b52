/*
 * Exports a report's main query as a JSON array written to a stream, without any layout
 * processing. It fills the report parameters from their current values and defaults, runs the
 * query directly through the report's data factory, and writes each result row as an object that
 * maps column name to value. A progress listener, if given, receives a start event, updates at
 * roughly every tenth of the rows, and a finish event. The stream is closed whether the export
 * succeeds or fails.
 */
package com.calnelor.prd.engine.export.json;

import com.alibaba.fastjson.JSONWriter;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.calnelor.prd.engine.util.PrptContentUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.table.TableModel;

import org.apache.commons.io.IOUtils;
import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ParameterDataRow;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressEvent;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ValidationResult;
import org.pentaho.reporting.engine.classic.core.states.QueryDataRowWrapper;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * json
 * 主查询的数据行输出为 json 数组, 每行一个对象(列名 -> 值)
 */
public final class PrptJsonExport {

    private static final Logger log = LoggerFactory.getLogger(PrptJsonExport.class);

    private PrptJsonExport() {

    }

    /**
     * 导出json, 结束后关闭输出流
     *
     * @param report
     * @param out
     * @param listener
     * @throws ReportProcessingException
     * @throws IOException
     */
    public static void process(final MasterReport report, final OutputStream out, final ReportProgressListener listener)
            throws ReportProcessingException, IOException {
        // Both arguments are required, and the checks fail before the listener is told that
        // processing started.
        if (report == null) {
            throw new NullPointerException();
        }
        if (out == null) {
            throw new NullPointerException();
        }
        try {
            if (listener != null) {
                listener.reportProcessingStarted(
                        new ReportProgressEvent(report, ReportProgressEvent.ACTIVITY_QUERY, 0, 0, 0, 0, 1, 0));
            }
            // The whole result is held as a TableModel before any output is written, so the row
            // count is known in advance for the progress events.
            final TableModel result = query(report);
            final int rowCount = result.getRowCount();
            final int columnCount = result.getColumnCount();
            fireUpdate(listener, report, 0, rowCount);

            // Output is UTF-8. The JSON writer wraps the caller's stream, which the finally block
            // closes.
            final JSONWriter writer = new JSONWriter(new BufferedWriter(new OutputStreamWriter(out, StandardCharsets.UTF_8)));
            // Dates are written in fastjson's default date format rather than as epoch
            // milliseconds. Null values keep their keys. Reference detection is off, so a repeated
            // object is written in full each time it appears.
            writer.config(SerializerFeature.WriteDateUseDateFormat, true);
            writer.config(SerializerFeature.WriteMapNullValue, true);
            writer.config(SerializerFeature.DisableCircularReferenceDetect, true);
            writer.startArray();
            // The progress step is a tenth of the rows, but at least 1. For example, 250 rows give
            // a step of 25 and updates at rows 25, 50, and so on up to 225, while 5 rows give a
            // step of 1 and an update after every row except the last.
            final int step = Math.max(1, rowCount / 10);
            for (int r = 0; r < rowCount; r++) {
                // LinkedHashMap keeps the keys in column order. Two columns with the same name
                // collapse into one key holding the later column's value.
                final Map<String, Object> row = new LinkedHashMap<>();
                for (int c = 0; c < columnCount; c++) {
                    row.put(result.getColumnName(c), result.getValueAt(r, c));
                }
                writer.writeValue(row);
                // The last row gets no update here because the finished event reports completion.
                if ((r + 1) % step == 0 && r + 1 < rowCount) {
                    fireUpdate(listener, report, r + 1, rowCount);
                }
            }
            writer.endArray();
            // This flush is what pushes the buffered tail out. The JSON writer and its
            // BufferedWriter are never closed, and closeQuietly acts only on the raw stream.
            writer.flush();

            if (listener != null) {
                listener.reportProcessingFinished(new ReportProgressEvent(report, ReportProgressEvent.ACTIVITY_DONE,
                        rowCount, rowCount, 1, 1, 1, rowCount));
            }
        } finally {
            // Closes the stream even when the query or the writing fails, and ignores any error
            // raised while closing.
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * 按参数(转换类型并补默认值)执行主查询
     */
    private static TableModel query(final MasterReport report) throws ReportProcessingException {
        final DataFactory dataFactory = report.getDataFactory();
        // A report with no data factory or no query logs a warning and exports an empty array.
        if (dataFactory == null || report.getQuery() == null) {
            log.warn("报表没有数据源或查询");
            return new javax.swing.table.DefaultTableModel();
        }
        final ReportParameterValues values = report.getParameterValues();
        final Map<String, Object> inputs = new HashMap<>();
        // Copies the current values into an input map, so applyInputsToReportParameters can
        // convert them and supply defaults for missing or blank ones.
        for (final String name : values.getColumnNames()) {
            inputs.put(name, values.get(name));
        }
        final DefaultParameterContext parameterContext = new DefaultParameterContext(report);
        try {
            PrptContentUtil.applyInputsToReportParameters(report, parameterContext, inputs, new ValidationResult());
        } finally {
            parameterContext.close();
        }
        // The data factory sees the parameter values through this wrapper, which also carries the
        // report's query limit.
        final QueryDataRowWrapper dataRow = new QueryDataRowWrapper(new ParameterDataRow(values), -1,
                report.getQueryLimit(), new ArrayList<String>());
        return dataFactory.queryData(report.getQuery(), dataRow);
    }

    private static void fireUpdate(final ReportProgressListener listener, final MasterReport report,
                                   final int row, final int rowCount) {
        if (listener != null) {
            // Does nothing when there is no listener; otherwise it reports progress up to the
            // given row out of rowCount.
            listener.reportProcessingUpdate(new ReportProgressEvent(report, ReportProgressEvent.ACTIVITY_GENERATE,
                    row, rowCount, 1, 1, 1, rowCount));
        }
    }
}
