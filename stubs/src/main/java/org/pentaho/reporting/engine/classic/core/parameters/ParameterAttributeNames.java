/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.parameters;

/**
 * Names of parameter attributes.
 */
public final class ParameterAttributeNames {

    private ParameterAttributeNames() {
    }

    /**
     * The core attributes.
     */
    public static final class Core {
        public static final String NAMESPACE = "http://reporting.pentaho.org/namespaces/engine/parameter-attributes/core";
        public static final String LABEL = "label";
        public static final String TYPE = "parameter-render-type";
        public static final String DATA_FORMAT = "data-format";
        public static final String HIDDEN = "hidden";

        private Core() {
        }
    }
}
