/*
 * Stand-in of the Pentaho reporting engine (libraries base), written from the project's callers.
 */
package org.pentaho.reporting.libraries.base.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A configuration kept in a sorted map.
 */
public class DefaultConfiguration implements ModifiableConfiguration {

    private static final long serialVersionUID = 1L;

    private TreeMap<String, String> properties = new TreeMap<>();

    @Override
    public synchronized String getConfigProperty(final String key) {
        return getConfigProperty(key, null);
    }

    @Override
    public synchronized String getConfigProperty(final String key, final String defaultValue) {
        final String value = properties.get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public synchronized void setConfigProperty(final String key, final String value) {
        if (value == null) {
            properties.remove(key);
        } else {
            properties.put(key, value);
        }
    }

    @Override
    public synchronized Iterator<String> findPropertyKeys(final String prefix) {
        final List<String> keys = new ArrayList<>();
        // Keys come back in sorted order here, read from the tree map's tail at the prefix; the
        // library's class keeps its entries in a Properties table and gives them in no set order.
        for (Map.Entry<String, String> e : properties.tailMap(prefix, true).entrySet()) {
            if (!e.getKey().startsWith(prefix)) {
                break;
            }
            keys.add(e.getKey());
        }
        return keys.iterator();
    }

    public synchronized Enumeration<String> getConfigProperties() {
        return Collections.enumeration(new ArrayList<>(properties.keySet()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public synchronized Object clone() throws CloneNotSupportedException {
        final DefaultConfiguration c = (DefaultConfiguration) super.clone();
        c.properties = (TreeMap<String, String>) properties.clone();
        return c;
    }
}
