/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;

/**
 * Errors found per parameter, and the parameter values they were found in.
 */
public class ValidationResult {

    private final Map<String, List<String>> errors = new LinkedHashMap<>();
    private ReportParameterValues parameterValues;

    public void addError(final String parameterName, final String message) {
        errors.computeIfAbsent(parameterName, n -> new ArrayList<>()).add(message);
    }

    public ReportParameterValues getParameterValues() {
        return parameterValues;
    }

    public void setParameterValues(final ReportParameterValues parameterValues) {
        this.parameterValues = parameterValues;
    }
}
