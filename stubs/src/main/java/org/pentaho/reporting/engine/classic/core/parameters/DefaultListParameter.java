/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

/**
 * A list parameter; the stand-in keeps its flags (multi-selection, strict values), not its values.
 */
public class DefaultListParameter extends PlainParameter implements ListParameter {

    private final boolean allowMultiSelection;
    private final boolean strictValueCheck;

    public DefaultListParameter(final String name, final Class<?> valueType,
                                final boolean allowMultiSelection, final boolean strictValueCheck) {
        super(name, valueType);
        this.allowMultiSelection = allowMultiSelection;
        this.strictValueCheck = strictValueCheck;
    }

    @Override
    public boolean isAllowMultiSelection() {
        return allowMultiSelection;
    }

    @Override
    public boolean isStrictValueCheck() {
        return strictValueCheck;
    }
}
