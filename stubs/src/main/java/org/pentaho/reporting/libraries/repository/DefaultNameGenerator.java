/*
 * Stand-in of the Pentaho reporting engine (libraries repository), written from the project's callers.
 */
package org.pentaho.reporting.libraries.repository;

/**
 * Names "hint.suffix", then "hint1.suffix", "hint2.suffix" ... until the name is free in the
 * location. The suffix is the default one given to the constructor.
 */
public class DefaultNameGenerator implements NameGenerator {

    private final ContentLocation location;
    private final String defaultNameHint;
    private final String defaultSuffix;

    public DefaultNameGenerator(final ContentLocation location, final String defaultNameHint,
                                final String defaultSuffix) {
        this.location = location;
        this.defaultNameHint = defaultNameHint;
        this.defaultSuffix = defaultSuffix;
    }

    @Override
    public String generateName(final String nameHint, final String mimeType) throws ContentIOException {
        final String base = nameHint == null || nameHint.isEmpty() ? defaultNameHint : nameHint;
        // The mime type is ignored here; the library's generator takes the suffix from it when
        // given.
        final String suffix = defaultSuffix == null || defaultSuffix.isEmpty() ? "" : "." + defaultSuffix;
        String name = base + suffix;
        int counter = 1;
        while (location.exists(name)) {
            name = base + counter + suffix;
            counter += 1;
        }
        return name;
    }
}
