/*
 * Stand-in of the Pentaho reporting engine (libraries repository), written from the project's callers.
 */
package org.pentaho.reporting.libraries.repository;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One named piece of content in a location.
 */
public interface ContentItem {

    String getName();

    /**
     * A new stream for the content; the caller closes it.
     */
    OutputStream getOutputStream() throws IOException;
}
