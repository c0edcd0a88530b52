/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * A report element; only its name is kept.
 */
public class Element {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }
}
