/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.parser.data.sql;

import org.pentaho.reporting.libraries.xmlns.parser.ElementHandlerRegistry;

/**
 * Which handler class reads an SQL data source's connection element, by the element's namespace
 * and tag name. Nothing is registered by default.
 */
public final class ConnectionReadHandlerFactory extends ElementHandlerRegistry<ConnectionReadHandler> {

    private static final ConnectionReadHandlerFactory INSTANCE = new ConnectionReadHandlerFactory();

    private ConnectionReadHandlerFactory() {
    }

    public static ConnectionReadHandlerFactory getInstance() {
        return INSTANCE;
    }
}
