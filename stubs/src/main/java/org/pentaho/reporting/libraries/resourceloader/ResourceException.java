/*
 * Stand-in of the Pentaho reporting engine (libraries resourceloader), written from the project's callers.
 */
package org.pentaho.reporting.libraries.resourceloader;

/**
 * A resource could not be loaded or created.
 */
public class ResourceException extends Exception {

    private static final long serialVersionUID = 1L;

    public ResourceException(final String message) {
        super(message);
    }

    public ResourceException(final String message, final Throwable cause) {
        super(message, cause);
    }
}
