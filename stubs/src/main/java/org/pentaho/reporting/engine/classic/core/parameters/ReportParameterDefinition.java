/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

import java.util.ArrayList;
import java.util.List;

/**
 * The report's parameters, in declaration order, and their validator.
 */
public class ReportParameterDefinition {

    private final List<ParameterDefinitionEntry> entries = new ArrayList<>();
    private final ReportParameterValidator validator = new ReportParameterValidator();

    public void addParameterDefinition(final ParameterDefinitionEntry entry) {
        entries.add(entry);
    }

    public ParameterDefinitionEntry[] getParameterDefinitions() {
        return entries.toArray(new ParameterDefinitionEntry[0]);
    }

    public ReportParameterValidator getValidator() {
        return validator;
    }
}
