/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle;

/**
 * A transformation argument taken from a data-row field; a table-input step does not use
 * arguments, so the stand-in keeps nothing of it.
 */
public class FormulaArgument {

    public FormulaArgument(final String formula) {
    }
}
