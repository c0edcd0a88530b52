/*
 * Stand-in of the Pentaho reporting engine (libraries docbundle), written from the project's callers.
 */
package org.pentaho.reporting.libraries.docbundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The bundle's manifest: entry paths with their mime types, in manifest order.
 */
public class DocumentMetaData {

    private final Map<String, String> entryMimeTypes;

    public DocumentMetaData(final Map<String, String> entryMimeTypes) {
        this.entryMimeTypes = Collections.unmodifiableMap(new LinkedHashMap<>(entryMimeTypes));
    }

    public String[] getManifestEntryNames() {
        return entryMimeTypes.keySet().toArray(new String[0]);
    }

    public String getEntryMimeType(final String entryName) {
        return entryMimeTypes.get(entryName);
    }
}
