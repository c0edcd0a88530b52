/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle.parser;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which handler class reads a Kettle data source's query element, by the element's namespace and
 * tag name. Nothing is registered by default.
 */
public final class KettleTransformationProducerReadHandlerFactory {

    private static final KettleTransformationProducerReadHandlerFactory INSTANCE =
            new KettleTransformationProducerReadHandlerFactory();

    private final Map<String, Class<? extends KettleTransformationProducerReadHandler>> handlers =
            new ConcurrentHashMap<>();

    private KettleTransformationProducerReadHandlerFactory() {
    }

    public static KettleTransformationProducerReadHandlerFactory getInstance() {
        return INSTANCE;
    }

    public void setElementHandler(final String namespace, final String tagName,
                                  final Class<? extends KettleTransformationProducerReadHandler> handlerClass) {
        handlers.put(namespace + '|' + tagName, handlerClass);
    }

    /**
     * A new handler for the element, or null when none is registered.
     */
    public KettleTransformationProducerReadHandler getHandler(final String namespace, final String tagName) {
        final Class<? extends KettleTransformationProducerReadHandler> handlerClass =
                handlers.get(namespace + '|' + tagName);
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
