/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.html;

import org.pentaho.reporting.libraries.repository.ContentItem;

/**
 * Links data files by a pattern in which "{0}" is replaced by the data file's name.
 */
public class StaticURLRewriter implements URLRewriter {

    private final String pattern;

    public StaticURLRewriter(final String pattern) {
        this.pattern = pattern;
    }

    @Override
    public String rewrite(final ContentItem sourceDocument, final ContentItem dataItem) {
        return pattern.replace("{0}", dataItem.getName());
    }
}
