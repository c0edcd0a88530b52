/*
 * Stand-in of the Pentaho reporting engine (libraries repository), written from the project's callers.
 */
package org.pentaho.reporting.libraries.repository;

import java.io.IOException;

/**
 * A content location or item could not be read or written.
 */
public class ContentIOException extends IOException {

    private static final long serialVersionUID = 1L;

    public ContentIOException(final String message) {
        super(message);
    }
}
