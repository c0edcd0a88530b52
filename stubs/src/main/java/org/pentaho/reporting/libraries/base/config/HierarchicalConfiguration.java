/*
 * Stand-in of the Pentaho reporting engine (libraries base), written from the project's callers.
 */
package org.pentaho.reporting.libraries.base.config;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

/**
 * Own entries first, then the parent's.
 */
public class HierarchicalConfiguration extends DefaultConfiguration {

    private static final long serialVersionUID = 1L;

    private volatile Configuration parent;

    public HierarchicalConfiguration(final Configuration parent) {
        this.parent = parent;
    }

    public Configuration getParentConfig() {
        return parent;
    }

    public void setParentConfig(final Configuration parent) {
        this.parent = parent;
    }

    @Override
    public String getConfigProperty(final String key, final String defaultValue) {
        final String own = super.getConfigProperty(key, null);
        if (own != null) {
            return own;
        }
        final Configuration parent = this.parent;
        return parent == null ? defaultValue : parent.getConfigProperty(key, defaultValue);
    }

    @Override
    public Iterator<String> findPropertyKeys(final String prefix) {
        final TreeSet<String> keys = new TreeSet<>();
        super.findPropertyKeys(prefix).forEachRemaining(keys::add);
        final Configuration parent = this.parent;
        if (parent != null) {
            parent.findPropertyKeys(prefix).forEachRemaining(keys::add);
        }
        return keys.iterator();
    }

    @Override
    public Enumeration<String> getConfigProperties() {
        final TreeSet<String> keys = new TreeSet<>(Collections.list(super.getConfigProperties()));
        final Configuration parent = this.parent;
        if (parent != null) {
            keys.addAll(Collections.list(parent.getConfigProperties()));
        }
        return Collections.enumeration(keys);
    }
}
