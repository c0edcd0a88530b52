/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle;

/**
 * A transformation argument taken from a data-row field. The stand-in reads the field name
 * from "field", "[field]" or "=[field]"; arguments are kept but a table-input step does not use
 * them.
 */
public class FormulaArgument {

    private final String formula;

    public FormulaArgument(final String formula) {
        this.formula = formula;
    }

    public String getFormula() {
        return formula;
    }

    public String getDataRowName() {
        return FormulaParameter.fieldName(formula);
    }
}
