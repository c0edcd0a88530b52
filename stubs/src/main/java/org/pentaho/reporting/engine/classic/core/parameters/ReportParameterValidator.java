/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

import java.lang.reflect.Array;

import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.engine.classic.core.util.beans.ConverterRegistry;

/**
 * Checks the context's parameter values: a mandatory parameter needs a value (not null, not an
 * empty text, not an empty array), and a value must be of the parameter's value type.
 */
public class ReportParameterValidator {

    /**
     * Values are not checked against a strict list parameter's allowed values here, though the
     * engine's validator rejects values outside a strict list.
     */
    public ValidationResult validate(final ValidationResult result, final ReportParameterDefinition definition,
                                     final ParameterContext context) {
        final ValidationResult target = result == null ? new ValidationResult() : result;
        final ReportParameterValues values = context.getParameterValues();
        for (ParameterDefinitionEntry entry : definition.getParameterDefinitions()) {
            final Object value = values.get(entry.getName());
            if (isEmpty(value)) {
                if (entry.isMandatory()) {
                    target.addError(entry.getName(), "A value is required");
                }
                continue;
            }
            if (!ConverterRegistry.isOfType(value, entry.getValueType())) {
                target.addError(entry.getName(), "The value is not a " + entry.getValueType().getName());
            }
        }
        target.setParameterValues(values);
        return target;
    }

    private static boolean isEmpty(final Object value) {
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            return ((String) value).trim().isEmpty();
        }
        return value.getClass().isArray() && Array.getLength(value) == 0;
    }
}
