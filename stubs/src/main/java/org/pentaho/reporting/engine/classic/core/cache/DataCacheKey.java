/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.cache;

import java.io.Serializable;
import java.util.Arrays;
import java.util.TreeMap;

/**
 * Identifies a query run: what was queried (data source, query text, limit) and the parameter
 * values used. Array values compare by content.
 */
public final class DataCacheKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private final TreeMap<String, Object> attributes = new TreeMap<>();
    private final TreeMap<String, Object> parameters = new TreeMap<>();

    public void addAttribute(final String name, final Object value) {
        attributes.put(name, normalize(value));
    }

    public void addParameter(final String name, final Object value) {
        parameters.put(name, normalize(value));
    }

    private static Object normalize(final Object value) {
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return value;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DataCacheKey)) {
            return false;
        }
        final DataCacheKey that = (DataCacheKey) o;
        return attributes.equals(that.attributes) && parameters.equals(that.parameters);
    }

    @Override
    public int hashCode() {
        return 31 * attributes.hashCode() + parameters.hashCode();
    }

    @Override
    public String toString() {
        return "DataCacheKey{" + attributes + ", " + parameters + '}';
    }
}
