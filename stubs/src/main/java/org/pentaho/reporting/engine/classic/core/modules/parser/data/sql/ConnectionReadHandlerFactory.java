/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.parser.data.sql;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which handler class reads an SQL data source's connection element, by the element's namespace
 * and tag name. Nothing is registered by default.
 */
public final class ConnectionReadHandlerFactory {

    private static final ConnectionReadHandlerFactory INSTANCE = new ConnectionReadHandlerFactory();

    private final Map<String, Class<? extends ConnectionReadHandler>> handlers = new ConcurrentHashMap<>();

    private ConnectionReadHandlerFactory() {
    }

    public static ConnectionReadHandlerFactory getInstance() {
        return INSTANCE;
    }

    public void setElementHandler(final String namespace, final String tagName,
                                  final Class<? extends ConnectionReadHandler> handlerClass) {
        handlers.put(namespace + '|' + tagName, handlerClass);
    }

    /**
     * A new handler for the element, or null when none is registered.
     */
    public ConnectionReadHandler getHandler(final String namespace, final String tagName) {
        final Class<? extends ConnectionReadHandler> handlerClass = handlers.get(namespace + '|' + tagName);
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
