/*
 * Stand-in of the Pentaho reporting engine (libraries xmlns), written from the project's callers.
 */
package org.pentaho.reporting.libraries.xmlns.parser;

import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;
import org.w3c.dom.Element;

/**
 * Reads one XML element (already parsed into DOM) into an object.
 */
public interface XmlReadHandler {

    /**
     * @param element the element this handler is registered for
     * @param contextKey key of the bundle entry the element comes from
     */
    void parse(Element element, ResourceKey contextKey, ResourceManager resourceManager) throws ParseException;

    Object getObject() throws ParseException;
}
