/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.util.beans;

/**
 * A value could not be converted.
 */
public class BeanException extends Exception {

    private static final long serialVersionUID = 1L;

    public BeanException(final String message) {
        super(message);
    }

    public BeanException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
