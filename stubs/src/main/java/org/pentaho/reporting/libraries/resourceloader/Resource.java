/*
 * Stand-in of the Pentaho reporting engine (libraries resourceloader), written from the project's callers.
 */
package org.pentaho.reporting.libraries.resourceloader;

/**
 * A loaded resource: the object created from the source, with the source's key.
 */
public class Resource {

    private final ResourceKey source;
    private final Object resource;

    public Resource(final ResourceKey source, final Object resource) {
        this.source = source;
        this.resource = resource;
    }

    public Object getResource() {
        return resource;
    }
}
