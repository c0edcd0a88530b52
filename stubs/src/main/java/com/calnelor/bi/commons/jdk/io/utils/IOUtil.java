// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.jdk.io.utils;

import java.io.File;

/**
 * IO helpers.
 */
public final class IOUtil {

    private IOUtil() {
    }

    /** Closes the given resource, ignoring null and any exception. */
    public static void closeQuietly(AutoCloseable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
            // quiet by contract
        }
    }

    /** The system temporary directory (java.io.tmpdir), always ending in a file separator. */
    public static String getSysTmpDir() {
        String dir = System.getProperty("java.io.tmpdir");
        return dir.endsWith(File.separator) ? dir : dir + File.separator;
    }
}
