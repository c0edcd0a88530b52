/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

/**
 * One parameter of a report.
 */
public interface ParameterDefinitionEntry {

    String getName();

    Class<?> getValueType();

    boolean isMandatory();

    /**
     * The default value as the value type, or null.
     */
    Object getDefaultValue(ParameterContext context);

    /**
     * An attribute's text (see {@link ParameterAttributeNames}), or null.
     */
    String getParameterAttribute(String domain, String name, ParameterContext context);
}
