/*
 * Stand-in of the Pentaho reporting engine (libraries repository), written from the project's callers.
 */
package org.pentaho.reporting.libraries.repository;

/**
 * A place content items are written to (a directory, or a single stream).
 */
public interface ContentLocation {

    boolean exists(String name);

    ContentItem createItem(String name, String mimeType) throws ContentIOException;
}
