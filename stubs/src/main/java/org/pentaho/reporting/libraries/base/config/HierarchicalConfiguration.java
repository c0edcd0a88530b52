/*
 * Stand-in of the Pentaho reporting engine (libraries base), written from the project's callers.
 */
package org.pentaho.reporting.libraries.base.config;

/**
 * Own entries first, then the parent's (for single lookups).
 */
public class HierarchicalConfiguration extends DefaultConfiguration {

    private static final long serialVersionUID = 1L;

    private volatile Configuration parent;

    public HierarchicalConfiguration(final Configuration parent) {
        this.parent = parent;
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
}
