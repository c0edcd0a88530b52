/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.html;

import org.pentaho.reporting.libraries.repository.ContentItem;

/**
 * Gives the link by which a written document refers to a data file (an image, say).
 */
public interface URLRewriter {

    String rewrite(ContentItem sourceDocument, ContentItem dataItem);
}
