/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

/**
 * A parameter whose values are picked from a list.
 */
public interface ListParameter extends ParameterDefinitionEntry {

    boolean isAllowMultiSelection();

    /**
     * Whether only values from the list are allowed.
     */
    boolean isStrictValueCheck();
}
