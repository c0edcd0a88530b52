/*
 * Stand-in of the Pentaho reporting engine (libraries resourceloader), written from the project's callers.
 */
package org.pentaho.reporting.libraries.resourceloader;

/**
 * A loaded resource: the object created from the source.
 */
public class Resource {

    private final Object resource;

    public Resource(final Object resource) {
        this.resource = resource;
    }

    public Object getResource() {
        return resource;
    }
}
