/*
 * Stand-in of Kettle (Pentaho Data Integration), written from the project's callers.
 */
package org.pentaho.di.core.exception;

/**
 * A transformation could not be read or run.
 */
public class KettleException extends Exception {

    private static final long serialVersionUID = 1L;

    public KettleException(final String message) {
        super(message);
    }

    public KettleException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
