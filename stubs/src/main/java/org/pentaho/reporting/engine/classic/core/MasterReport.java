/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core;

import org.pentaho.reporting.engine.classic.core.parameters.ReportParameterDefinition;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.libraries.base.config.Configuration;
import org.pentaho.reporting.libraries.docbundle.DocumentBundle;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * A report read from a .prpt bundle: bundle, parameters and their values, data, and the query
 * page (page number and page size, both above 0 to take effect).
 */
public class MasterReport extends AbstractReportDefinition {

    private final DocumentBundle bundle;
    private final ResourceManager resourceManager;
    private ReportParameterDefinition parameterDefinition = new ReportParameterDefinition();
    private final ReportParameterValues parameterValues = new ReportParameterValues();
    private int queryPage;
    private int queryPageSize;

    public MasterReport(final DocumentBundle bundle, final ResourceManager resourceManager) {
        this.bundle = bundle;
        this.resourceManager = resourceManager;
    }

    public DocumentBundle getBundle() {
        return bundle;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public ReportParameterDefinition getParameterDefinition() {
        return parameterDefinition;
    }

    public void setParameterDefinition(final ReportParameterDefinition parameterDefinition) {
        this.parameterDefinition = parameterDefinition;
    }

    public ReportParameterValues getParameterValues() {
        return parameterValues;
    }

    public int getQueryPage() {
        return queryPage;
    }

    public void setQueryPage(final int queryPage) {
        this.queryPage = queryPage;
    }

    public int getQueryPageSize() {
        return queryPageSize;
    }

    public void setQueryPageSize(final int queryPageSize) {
        this.queryPageSize = queryPageSize;
    }

    /**
     * The engine's global configuration.
     */
    public Configuration getConfiguration() {
        // This stub returns the global configuration itself, unlike the engine's MasterReport,
        // which keeps its own editable configuration layered over the global one.
        return ClassicEngineBoot.getInstance().getGlobalConfig();
    }
}
