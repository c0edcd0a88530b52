/*
 * Contract for parsing a report version's template and saving its parameter and date information;
 * the declared exceptions come from loading and processing the template with the Pentaho engine,
 * file access and java.util.zip data format errors.
 */
package com.calnelor.prd.service;

import java.io.IOException;
import java.util.zip.DataFormatException;

import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;

public interface ReportParamManageService {
    /**
     * 解析报表,保存参数时间等信息
     *
     * @param reportVersionId
     * @throws ResourceException
     * @throws ReportProcessingException
     * @throws BeanException
     * @throws IOException
     * @throws DataFormatException
     */
    void initParamsManageInfo(
            long reportVersionId
    ) throws ResourceException, ReportProcessingException, BeanException,
            IOException, DataFormatException;
}
