/*
 * Stand-in of Kettle (Pentaho Data Integration), written from the project's callers.
 */
package org.pentaho.di.repository;

/**
 * A Kettle repository. The stand-in reads transformations from files only; no repository exists.
 */
public interface Repository {
}
