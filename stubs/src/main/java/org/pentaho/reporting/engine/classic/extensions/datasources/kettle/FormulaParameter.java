/*
 * Stand-in of the Pentaho reporting engine's Kettle data source, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.extensions.datasources.kettle;

/**
 * A transformation variable (by name) taken from a data-row field ("field", "[field]" or
 * "=[field]").
 */
public class FormulaParameter {

    private final String name;
    private final String formula;

    public FormulaParameter(final String name, final String formula) {
        this.name = name;
        this.formula = formula;
    }

    public String getName() {
        return name;
    }

    public String getDataRowName() {
        return fieldName(formula);
    }

    /**
     * Only a leading "=" and the brackets are stripped; the formula is never evaluated, unlike the
     * engine, which computes it.
     */
    static String fieldName(final String formula) {
        if (formula == null) {
            return null;
        }
        String text = formula.trim();
        if (text.startsWith("=")) {
            text = text.substring(1).trim();
        }
        if (text.startsWith("[") && text.endsWith("]")) {
            text = text.substring(1, text.length() - 1);
        }
        return text;
    }
}
