/*
 * Stand-in of the Pentaho reporting engine (libraries repository), written from the project's callers.
 */
package org.pentaho.reporting.libraries.repository;

/**
 * Gives names for new content items.
 */
public interface NameGenerator {

    /**
     * @param nameHint a wanted base name, or null
     * @param mimeType the content's mime type, or null
     */
    String generateName(String nameHint, String mimeType) throws ContentIOException;
}
