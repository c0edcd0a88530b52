/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * A report run failed.
 */
public class ReportProcessingException extends Exception {

    private static final long serialVersionUID = 1L;

    public ReportProcessingException(final String message) {
        super(message);
    }

    public ReportProcessingException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
