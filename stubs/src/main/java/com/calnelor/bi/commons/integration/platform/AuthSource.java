// Stand-in of the maker's shared library (com.calnelor.bi.commons), written from the project's callers.
package com.calnelor.bi.commons.integration.platform;

/**
 * The platform a user signed in through.
 */
public enum AuthSource {
    TENANT,
    OPERATION
}
