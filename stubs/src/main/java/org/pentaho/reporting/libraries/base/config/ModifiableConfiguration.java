/*
 * Stand-in of the Pentaho reporting engine (libraries base), written from the project's callers.
 */
package org.pentaho.reporting.libraries.base.config;

/**
 * A configuration whose entries can be set; a null value removes the key.
 */
public interface ModifiableConfiguration extends Configuration {

    void setConfigProperty(String key, String value);
}
