/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

import java.util.LinkedHashMap;
import java.util.Map;

import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.engine.classic.core.util.beans.ConverterRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A parameter with name, value type, mandatory flag, default value (text, converted to the value
 * type) and attributes.
 */
public class PlainParameter implements ParameterDefinitionEntry {

    private static final Logger log = LoggerFactory.getLogger(PlainParameter.class);

    private final String name;
    private final Class<?> valueType;
    private boolean mandatory;
    private String defaultValueText;
    private final Map<String, Map<String, String>> attributes = new LinkedHashMap<>();

    public PlainParameter(final String name, final Class<?> valueType) {
        this.name = name;
        this.valueType = valueType == null ? String.class : valueType;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Class<?> getValueType() {
        return valueType;
    }

    @Override
    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(final boolean mandatory) {
        this.mandatory = mandatory;
    }

    public void setDefaultValueText(final String defaultValueText) {
        this.defaultValueText = defaultValueText;
    }

    @Override
    public Object getDefaultValue(final ParameterContext context) {
        if (defaultValueText == null) {
            return null;
        }
        try {
            return ConverterRegistry.convert(defaultValueText, valueType);
        } catch (BeanException e) {
            log.warn("Default value of parameter {} is not a {}: {}", name, valueType.getName(), defaultValueText);
            return null;
        }
    }

    public void setParameterAttribute(final String domain, final String attributeName, final String value) {
        attributes.computeIfAbsent(domain, d -> new LinkedHashMap<>()).put(attributeName, value);
    }

    @Override
    public String getParameterAttribute(final String domain, final String attributeName, final ParameterContext context) {
        final Map<String, String> domainAttributes = attributes.get(domain);
        return domainAttributes == null ? null : domainAttributes.get(attributeName);
    }
}
