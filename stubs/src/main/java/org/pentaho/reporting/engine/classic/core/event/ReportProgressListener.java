/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.event;

import java.util.EventListener;

/**
 * Told of a report run's progress.
 */
public interface ReportProgressListener extends EventListener {

    void reportProcessingStarted(ReportProgressEvent event);

    void reportProcessingUpdate(ReportProgressEvent event);

    void reportProcessingFinished(ReportProgressEvent event);
}
