/*
 * Stand-in of the Pentaho reporting engine (libraries xmlns), written from the project's callers.
 */
package org.pentaho.reporting.libraries.xmlns.parser;

/**
 * A bundle's XML did not hold what the reader expects.
 */
public class ParseException extends Exception {

    private static final long serialVersionUID = 1L;

    public ParseException(final String message) {
        super(message);
    }

    public ParseException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
