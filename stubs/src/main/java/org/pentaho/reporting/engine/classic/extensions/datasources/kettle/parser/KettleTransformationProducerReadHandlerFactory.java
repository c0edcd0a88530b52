/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle.parser;

import org.pentaho.reporting.libraries.xmlns.parser.ElementHandlerRegistry;

/**
 * Which handler class reads a Kettle data source's query element, by the element's namespace and
 * tag name. Nothing is registered by default.
 */
public final class KettleTransformationProducerReadHandlerFactory
        extends ElementHandlerRegistry<KettleTransformationProducerReadHandler> {

    private static final KettleTransformationProducerReadHandlerFactory INSTANCE =
            new KettleTransformationProducerReadHandlerFactory();

    private KettleTransformationProducerReadHandlerFactory() {
    }

    public static KettleTransformationProducerReadHandlerFactory getInstance() {
        return INSTANCE;
    }
}
