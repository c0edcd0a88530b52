/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.event;

import java.util.EventObject;

/**
 * Progress of a report run. Counts not known are -1 (0 from the one-argument constructor).
 */
public class ReportProgressEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    /** Querying the data. */
    public static final int ACTIVITY_QUERY = 0;
    /** Writing the output. */
    public static final int ACTIVITY_GENERATE = 1;
    /** The run is done. */
    public static final int ACTIVITY_DONE = 2;

    private final int activity;
    private final int row;
    private final int maximumRow;
    private final int page;
    private final int totalPages;
    private final int queryDataCount;

    public ReportProgressEvent(final Object source) {
        this(source, -1, 0, 0, 0, 0, 0, 0);
    }

    /**
     * @param activity one of the ACTIVITY_ constants, or -1
     * @param row rows done
     * @param maximumRow rows to do
     * @param page current page
     * @param totalPages number of pages
     * @param pass processing pass (the stand-in has one)
     * @param queryDataCount rows the query returned
     */
    public ReportProgressEvent(final Object source, final int activity, final int row, final int maximumRow,
                               final int page, final int totalPages, final int pass, final int queryDataCount) {
        // The pass argument is dropped, unlike the engine's event, which keeps it and returns it
        // from getPass.
        super(source);
        this.activity = activity;
        this.row = row;
        this.maximumRow = maximumRow;
        this.page = page;
        this.totalPages = totalPages;
        this.queryDataCount = queryDataCount;
    }

    /**
     * Percentage done, 0..100: 100 when the activity is done, else row of maximum row.
     *
     * @param onlyPaginationProgress ignored: the stand-in runs in one pass
     */
    public static double computePercentageComplete(final ReportProgressEvent event,
                                                   final boolean onlyPaginationProgress) {
        if (event.getActivity() == ACTIVITY_DONE) {
            return 100;
        }
        if (event.getMaximumRow() <= 0) {
            return 0;
        }
        final double percentage = 100.0 * Math.max(event.getRow(), 0) / event.getMaximumRow();
        return Math.min(100, percentage);
    }

    public int getActivity() {
        return activity;
    }

    public int getRow() {
        return row;
    }

    public int getMaximumRow() {
        return maximumRow;
    }

    public int getPage() {
        return page;
    }

    public int getTotalPages() {
        return totalPages;
    }

    public int getQueryDataCount() {
        return queryDataCount;
    }
}
