/*
 * Stand-in of the Pentaho reporting engine (libraries repository), written from the project's callers.
 */
package org.pentaho.reporting.libraries.repository;

import org.pentaho.reporting.libraries.base.config.Configuration;
import org.pentaho.reporting.libraries.base.config.DefaultConfiguration;

/**
 * Holds the repository library's configuration: the usual file suffixes of mime types under
 * "org.pentaho.report.libraries.repository.mime-registry.suffix.&lt;suffix&gt;".
 */
public final class LibRepositoryBoot {

    public static final String SUFFIX_PREFIX = "org.pentaho.report.libraries.repository.mime-registry.suffix.";

    private static final LibRepositoryBoot INSTANCE = new LibRepositoryBoot();

    private final DefaultConfiguration config = new DefaultConfiguration();

    private LibRepositoryBoot() {
        // The stub fixes this list of suffixes in code, while the library's boot reads its global
        // configuration from property files.
        final String[][] suffixes = {
            {"png", "image/png"}, {"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"gif", "image/gif"},
            {"bmp", "image/bmp"}, {"svg", "image/svg+xml"}, {"css", "text/css"},
            {"js", "text/javascript"}, {"html", "text/html"}, {"htm", "text/html"}, {"xml", "text/xml"},
            {"txt", "text/plain"}, {"pdf", "application/pdf"}, {"json", "application/json"},
            {"xls", "application/vnd.ms-excel"},
            {"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
        };
        for (String[] s : suffixes) {
            config.setConfigProperty(SUFFIX_PREFIX + s[0], s[1]);
        }
    }

    public static LibRepositoryBoot getInstance() {
        return INSTANCE;
    }

    public Configuration getGlobalConfig() {
        return config;
    }
}
