/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.layout.output;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.TableModel;

import org.pentaho.reporting.engine.classic.core.DataFactory;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ParameterDataRow;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressEvent;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.engine.classic.core.parameters.DefaultParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.states.QueryDataRowWrapper;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.engine.classic.core.util.TypedTableModel;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.engine.classic.core.util.beans.ConverterRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs a report: the master query with the parameter values (missing or blank ones take their
 * defaults, text is converted to the parameter's type), the query limit when above 0, and the query page
 * (rows (page-1)*size .. page*size) when page and page size are both above 0. The rows go to the
 * output processor; progress goes to the listeners.
 */
public abstract class AbstractReportProcessor {

    private static final Logger log = LoggerFactory.getLogger(AbstractReportProcessor.class);
    private static final int UPDATES = 10;

    private final MasterReport report;
    private final OutputProcessor outputProcessor;
    private final List<ReportProgressListener> listeners = new CopyOnWriteArrayList<>();

    protected AbstractReportProcessor(final MasterReport report, final OutputProcessor outputProcessor) {
        if (report == null || outputProcessor == null) {
            throw new NullPointerException();
        }
        this.report = report;
        this.outputProcessor = outputProcessor;
    }

    /**
     * Adds the listener once; adding it again has no effect.
     */
    public void addReportProgressListener(final ReportProgressListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Only the master query's rows reach the output processor, column by column as the query
     * returned them, and progress always reports pass 1. The reporting engine's own processor
     * instead lays out the report's bands, groups, functions and subreports, and runs pagination
     * passes before the content pass.
     */
    public void processReport() throws ReportProcessingException {
        fire(0, new ReportProgressEvent(this, ReportProgressEvent.ACTIVITY_QUERY, 0, 0, 0, 0, 1, 0));
        final TableModel data = queryMasterData();
        final int count = data.getRowCount();
        final int queryPage = report.getQueryPage();
        final int pageSize = report.getQueryPageSize();
        final boolean paged = queryPage > 0 && pageSize > 0;
        int from = 0;
        int to = count;
        int totalPages = -1;
        if (paged) {
            final long start = (long) (queryPage - 1) * pageSize;
            from = (int) Math.min(start, count);
            to = (int) Math.min(start + pageSize, count);
            totalPages = (count + pageSize - 1) / pageSize;
        }
        final int maximum = to - from;

        final String[] columnNames = new String[data.getColumnCount()];
        for (int c = 0; c < columnNames.length; c++) {
            columnNames[c] = data.getColumnName(c);
        }
        outputProcessor.processingStarted(report, columnNames);
        fire(1, new ReportProgressEvent(this, ReportProgressEvent.ACTIVITY_GENERATE, 0, maximum,
                paged ? queryPage : 1, totalPages, 1, count));
        final int step = Math.max(1, maximum / UPDATES);
        for (int r = from; r < to; r++) {
            final Object[] values = new Object[columnNames.length];
            for (int c = 0; c < values.length; c++) {
                values[c] = data.getValueAt(r, c);
            }
            outputProcessor.processRow(values);
            final int done = r - from + 1;
            if (done % step == 0 && done < maximum) {
                fire(1, new ReportProgressEvent(this, ReportProgressEvent.ACTIVITY_GENERATE, done, maximum,
                        paged ? queryPage : outputProcessor.getPageCount(), totalPages, 1, count));
            }
        }
        outputProcessor.processingFinished();
        final int pages = outputProcessor.getPageCount();
        fire(2, new ReportProgressEvent(this, ReportProgressEvent.ACTIVITY_DONE, maximum, maximum,
                paged ? queryPage : pages, paged ? totalPages : pages, 1, count));
    }

    /**
     * Nothing stays open after {@link #processReport()}; kept for the callers' finally blocks.
     */
    public void close() {
        listeners.clear();
    }

    private TableModel queryMasterData() throws ReportProcessingException {
        final DataFactory dataFactory = report.getDataFactory();
        final String query = report.getQuery();
        if (dataFactory == null || query == null) {
            log.warn("Report has no data source or no query; the table is empty");
            return new TypedTableModel();
        }
        final QueryDataRowWrapper parameters = new QueryDataRowWrapper(
                new ParameterDataRow(computeParameterValues()), 0, report.getQueryLimit(), new ArrayList<>());
        return dataFactory.queryData(query, parameters);
    }

    private ReportParameterValues computeParameterValues() {
        final ReportParameterValues source = report.getParameterValues();
        final ReportParameterValues values = new ReportParameterValues();
        for (String name : source.getColumnNames()) {
            values.put(name, source.get(name));
        }
        final DefaultParameterContext context = new DefaultParameterContext(report);
        for (ParameterDefinitionEntry entry : report.getParameterDefinition().getParameterDefinitions()) {
            Object value = values.get(entry.getName());
            if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
                value = entry.getDefaultValue(context);
            }
            try {
                value = ConverterRegistry.convert(value, entry.getValueType());
            } catch (BeanException e) {
                log.warn("Parameter {}: {}", entry.getName(), e.getMessage());
            }
            values.put(entry.getName(), value);
        }
        return values;
    }

    private void fire(final int kind, final ReportProgressEvent event) {
        for (ReportProgressListener listener : listeners) {
            if (kind == 0) {
                listener.reportProcessingStarted(event);
            } else if (kind == 1) {
                listener.reportProcessingUpdate(event);
            } else {
                listener.reportProcessingFinished(event);
            }
        }
    }
}
