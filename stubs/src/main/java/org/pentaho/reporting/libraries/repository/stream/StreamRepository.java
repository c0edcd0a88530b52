/*
 * Stand-in of the Pentaho reporting engine (libraries repository), written from the project's callers.
 */
package org.pentaho.reporting.libraries.repository.stream;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.pentaho.reporting.libraries.repository.ContentIOException;
import org.pentaho.reporting.libraries.repository.ContentItem;
import org.pentaho.reporting.libraries.repository.ContentLocation;

/**
 * A repository over one output stream: its root location holds a single item, written to the
 * stream. Closing the item's stream flushes but leaves the underlying stream open; its owner
 * closes it.
 */
public class StreamRepository {

    private final OutputStream outputStream;
    private final ContentLocation root = new StreamLocation();
    private String itemName;

    public StreamRepository(final OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    public ContentLocation getRoot() {
        return root;
    }

    private final class StreamLocation implements ContentLocation {
        @Override
        public boolean exists(final String name) {
            return name != null && name.equals(itemName);
        }

        @Override
        public ContentItem createItem(final String name, final String mimeType) throws ContentIOException {
            if (itemName != null) {
                throw new ContentIOException("A stream repository holds one item only");
            }
            itemName = name;
            return new ContentItem() {
                @Override
                public String getName() {
                    return name;
                }

                @Override
                public OutputStream getOutputStream() {
                    return new FilterOutputStream(outputStream) {
                        @Override
                        public void write(final byte[] b, final int off, final int len) throws IOException {
                            out.write(b, off, len);
                        }

                        @Override
                        public void close() throws IOException {
                            flush();
                        }
                    };
                }
            };
        }
    }
}
