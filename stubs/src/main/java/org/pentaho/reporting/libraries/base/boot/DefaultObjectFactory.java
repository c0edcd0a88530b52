/*
 * Stand-in of the Pentaho reporting engine (libraries base), written from the project's callers.
 */
package org.pentaho.reporting.libraries.base.boot;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.pentaho.reporting.libraries.base.config.Configuration;

/**
 * Object factory that reads the implementation class from the configuration under the
 * interface's fully qualified name and keeps ONE instance per interface.
 */
public class DefaultObjectFactory implements ObjectFactory {

    private final Configuration configuration;
    private final ConcurrentMap<Class<?>, Object> instances = new ConcurrentHashMap<>();

    public DefaultObjectFactory(final Configuration configuration) {
        this.configuration = configuration;
    }

    @Override
    public <T> T get(final Class<T> interfaceClass) {
        // Every instance is cached and reused, unlike the library's factory, which keeps one only
        // for classes marked SingletonHint.
        final Object instance = instances.computeIfAbsent(interfaceClass, this::create);
        return interfaceClass.cast(instance);
    }

    private Object create(final Class<?> interfaceClass) {
        final String className = configuration.getConfigProperty(interfaceClass.getName());
        if (className == null || className.trim().isEmpty()) {
            throw new IllegalStateException("No implementation configured for " + interfaceClass.getName());
        }
        try {
            final Class<?> c = Class.forName(className.trim(), true, interfaceClass.getClassLoader());
            if (!interfaceClass.isAssignableFrom(c)) {
                throw new IllegalStateException(className + " does not implement " + interfaceClass.getName());
            }
            return c.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + className, e);
        }
    }
}
