/*
 * Stand-in of the Pentaho reporting engine (libraries base), written from the project's callers.
 */
package org.pentaho.reporting.libraries.base.config;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Read access to string key/value settings.
 */
public interface Configuration extends Serializable, Cloneable {

    String getConfigProperty(String key);

    String getConfigProperty(String key, String defaultValue);

    /**
     * The keys that start with the prefix, in key order.
     */
    Iterator<String> findPropertyKeys(String prefix);
}
