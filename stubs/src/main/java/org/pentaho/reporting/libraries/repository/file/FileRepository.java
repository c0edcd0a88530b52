/*
 * Stand-in of the Pentaho reporting engine (libraries repository), written from the project's callers.
 */
package org.pentaho.reporting.libraries.repository.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.reporting.libraries.repository.ContentIOException;
import org.pentaho.reporting.libraries.repository.ContentItem;
import org.pentaho.reporting.libraries.repository.ContentLocation;

/**
 * A repository over an existing directory: items are files directly in it.
 */
public class FileRepository {

    private final ContentLocation root;

    public FileRepository(final File directory) throws ContentIOException {
        if (directory == null || !directory.isDirectory()) {
            throw new ContentIOException("Not a directory: " + directory);
        }
        this.root = new DirectoryLocation(directory);
    }

    public ContentLocation getRoot() {
        return root;
    }

    private static final class DirectoryLocation implements ContentLocation {
        private final File directory;

        private DirectoryLocation(final File directory) {
            this.directory = directory;
        }

        @Override
        public boolean exists(final String name) {
            return new File(directory, name).exists();
        }

        @Override
        public ContentItem createItem(final String name, final String mimeType) throws ContentIOException {
            final File file = new File(directory, name);
            if (name.contains("/") || name.contains("\\") || name.startsWith("..")) {
                throw new ContentIOException("Invalid item name: " + name);
            }
            return new ContentItem() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public OutputStream getOutputStream() throws IOException {
                    return new FileOutputStream(file);
                }
            };
        }
    }
}
