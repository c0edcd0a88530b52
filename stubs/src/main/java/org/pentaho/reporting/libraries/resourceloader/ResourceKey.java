/*
 * Stand-in of the Pentaho reporting engine (libraries resourceloader), written from the project's callers.
 */
package org.pentaho.reporting.libraries.resourceloader;

import java.io.File;
import java.util.Objects;

/**
 * Names a resource: a file on disk (identifier is a {@link File}, no parent), or an entry of a
 * bundle (identifier is the entry's path inside the bundle, parent is the bundle's key).
 */
public final class ResourceKey {

    private final ResourceKey parent;
    private final Object identifier;

    public ResourceKey(final ResourceKey parent, final Object identifier) {
        this.parent = parent;
        this.identifier = Objects.requireNonNull(identifier);
    }

    /**
     * The file on disk this key (or the bundle it is an entry of) comes from, or null.
     */
    public File getBundleFile() {
        ResourceKey key = this;
        while (key != null) {
            if (key.identifier instanceof File) {
                return (File) key.identifier;
            }
            key = key.parent;
        }
        return null;
    }

    /**
     * The entry path inside the bundle, or null for a key of a file on disk.
     */
    public String getEntryName() {
        return identifier instanceof String ? (String) identifier : null;
    }

    public String getIdentifierAsString() {
        if (identifier instanceof File) {
            return ((File) identifier).getAbsolutePath();
        }
        return parent == null ? String.valueOf(identifier) : parent.getIdentifierAsString() + "!/" + identifier;
    }
}
