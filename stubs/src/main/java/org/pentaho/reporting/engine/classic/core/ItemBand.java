/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

import java.util.ArrayList;
import java.util.List;

/**
 * The band printed per data row; the stand-in keeps only its direct child elements (sub-reports).
 */
public class ItemBand extends Element {

    private final List<Element> elements = new ArrayList<>();

    public void addElement(final Element element) {
        elements.add(element);
    }

    public int getElementCount() {
        return elements.size();
    }

    public Element getElement(final int index) {
        return elements.get(index);
    }
}
