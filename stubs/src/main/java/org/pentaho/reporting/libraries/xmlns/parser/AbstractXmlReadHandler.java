/*
 * Stand-in of the Pentaho reporting engine (libraries xmlns), written from the project's callers.
 */
package org.pentaho.reporting.libraries.xmlns.parser;

import java.util.ArrayList;
import java.util.List;

import org.pentaho.reporting.libraries.resourceloader.ResourceKey;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Base of read handlers: calls {@link #startParsing(Element)}; has small
 * helpers to read namespaced children.
 */
public abstract class AbstractXmlReadHandler implements XmlReadHandler {

    @Override
    public final void parse(final Element element, final ResourceKey contextKey,
                            final ResourceManager resourceManager) throws ParseException {
        // The context key and resource manager are ignored in this stub, which reads a DOM
        // element; the library's handlers parse SAX events.
        startParsing(element);
    }

    /**
     * Reads the element's attributes and children.
     */
    protected abstract void startParsing(Element element) throws ParseException;

    /**
     * The direct children with this namespace and local name.
     */
    public static List<Element> getChildElements(final Element parent, final String namespace, final String localName) {
        final List<Element> result = new ArrayList<>();
        final NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            if (node instanceof Element && localName.equals(node.getLocalName())
                    && (namespace == null || namespace.equals(node.getNamespaceURI()))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    /**
     * The trimmed text of the first such child, or null.
     */
    public static String getChildText(final Element parent, final String namespace, final String localName) {
        final List<Element> children = getChildElements(parent, namespace, localName);
        return children.isEmpty() ? null : children.get(0).getTextContent().trim();
    }

    /**
     * An attribute's value, or null when absent (DOM itself gives "").
     */
    public static String getAttribute(final Element element, final String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
