/*
 * Stand-in of the Pentaho reporting engine (libraries docbundle), written from the project's callers.
 */
package org.pentaho.reporting.libraries.docbundle;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/**
 * The entries of a report bundle (a zip), held in memory, with the manifest's metadata.
 */
public class DocumentBundle {

    private final DocumentMetaData metaData;
    private final Map<String, byte[]> entries;

    public DocumentBundle(final DocumentMetaData metaData, final Map<String, byte[]> entries) {
        this.metaData = metaData;
        this.entries = Collections.unmodifiableMap(entries);
    }

    public DocumentMetaData getMetaData() {
        return metaData;
    }

    public String getEntryMimeType(final String entryName) {
        return metaData.getEntryMimeType(entryName);
    }

    /**
     * @throws FileNotFoundException for a directory or a name the zip does not hold
     */
    public InputStream getEntryAsStream(final String entryName) throws IOException {
        final byte[] data = entries.get(entryName);
        if (data == null) {
            throw new FileNotFoundException("No such bundle entry: " + entryName);
        }
        return new ByteArrayInputStream(data);
    }
}
