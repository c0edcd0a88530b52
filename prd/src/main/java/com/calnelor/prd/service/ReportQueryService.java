package com.calnelor.prd.service;

import com.calnelor.prd.beans.AsyncReportState;
import com.calnelor.prd.engine.bean.PrptParams;
import com.calnelor.prd.view.params.ReportRequestParam;
import com.calnelor.prd.vo.ReportDownloadVo;
import com.calnelor.prd.vo.ReportParamVo;

import java.io.IOException;
import java.util.List;
import java.util.zip.DataFormatException;

import javax.servlet.http.HttpServletResponse;

import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;

/**
 * Report listing, async query submission and state, parameters and downloads.
 */
public interface ReportQueryService {

    /**
     * 获取报表里其他资源
     * @param reportIdOrCode
     * @param fileName
     * @param response
     */
    void extionalFile(String reportIdOrCode, String fileName, HttpServletResponse response);

    void getResourceById(String taskId, HttpServletResponse response) throws Exception;

    /**
     * 提交异步请求
     *
     * @param param
     * @return
     * @throws IOException
     * @throws DataFormatException
     */
    AsyncReportState applyRequest(ReportRequestParam param) throws IOException, DataFormatException;


    /**
     * 根据taskid查询状态
     *
     * @param taskId
     * @return
     */
    AsyncReportState getRequestState(String taskId);


    /**
     * 查询表格的参数管理信息
     *
     * @param reportIdOrCode
     * @return
     */
    ReportParamVo getParamsWithManageInfo(String reportIdOrCode)
            throws ResourceException, ReportProcessingException, BeanException,
            IOException, DataFormatException;

    /**
     * 查询表格的参数信息
     *
     * @param reportVersionId
     * @return
     */
    List<PrptParams> getParams(long reportVersionId)
            throws ResourceException, ReportProcessingException, BeanException,
            IOException, DataFormatException;


    /**
     * Marks the task's result as an async download of the current user.
     */
    void asyncDownFile(String taskId);


    List<ReportDownloadVo> queryDownload();

    void deleteAsyncDownload();


    /**
     * Writes the report template for the id or code to the response.
     */
    void downPrpt(String reportIdOrCode, HttpServletResponse response) throws Exception;
}
