/*
 * Stand-in of the Pentaho reporting engine (libraries base), written from the project's callers.
 */
package org.pentaho.reporting.libraries.base.boot;

/**
 * Hands out implementations of interfaces, as named by a configuration.
 */
public interface ObjectFactory {

    <T> T get(Class<T> interfaceClass);
}
