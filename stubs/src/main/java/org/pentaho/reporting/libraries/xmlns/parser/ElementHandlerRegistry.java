/*
 * Part of the stand-in of the Pentaho reporting engine: the body its two handler factories share.
 */
package org.pentaho.reporting.libraries.xmlns.parser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which handler class reads an element, by the element's namespace and tag name. Nothing is
 * registered by default.
 */
public class ElementHandlerRegistry<T> {

    private final Map<String, Class<? extends T>> handlers = new ConcurrentHashMap<>();

    public void setElementHandler(final String namespace, final String tagName, final Class<? extends T> handlerClass) {
        handlers.put(namespace + '|' + tagName, handlerClass);
    }

    /**
     * A new handler for the element, or null when none is registered.
     */
    public T getHandler(final String namespace, final String tagName) {
        final Class<? extends T> handlerClass = handlers.get(namespace + '|' + tagName);
        if (handlerClass == null) {
            return null;
        }
        try {
            return handlerClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + handlerClass.getName(), e);
        }
    }
}
