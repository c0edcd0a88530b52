// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.jdk.util;

import java.util.UUID;

/**
 * Id generation.
 */
public final class UUIDUtil {

    private UUIDUtil() {
    }

    /** A random UUID without dashes (32 hex digits). */
    public static String gen() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
