/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

/**
 * A sub-report placed in its parent's item band, with its own data factory and query.
 */
public class SubReport extends AbstractReportDefinition {
}
