/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * A query failed.
 */
public class ReportDataFactoryException extends ReportProcessingException {

    private static final long serialVersionUID = 1L;

    public ReportDataFactoryException(final String message) {
        super(message);
    }

    public ReportDataFactoryException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
