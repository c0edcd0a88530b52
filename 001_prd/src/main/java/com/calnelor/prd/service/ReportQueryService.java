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
     * 按频道 关键字查询报表列表
     * @param resChannel
     * @param name
     * @param response
     */
    void extionalFile(String resChannel, String name, HttpServletResponse response);

    void getResourceById(String id, HttpServletResponse response) throws Exception;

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
     * 根据taskid查询表态
     *
     * @param taskId
     * @return
     */
    AsyncReportState getRequestState(String taskId);


    /**
     * 查询表格的参数管理信息
     *
     * @param reportId
     * @return
     */
    ReportParamVo getParamsWithManageInfo(String reportId)
            throws ResourceException, ReportProcessingException, BeanException,
            IOException, DataFormatException;

    /**
     * 查询表格的参数信息
     *
     * @param reportId
     * @return
     */
    List<PrptParams> getParams(long reportId)
            throws ResourceException, ReportProcessingException, BeanException,
            IOException, DataFormatException;


    /**
     * Queues an async download for the report id.
     */
    void asyncDownFile(String id);


    List<ReportDownloadVo> queryDownload();

    void deleteAsyncDownload();


    /**
     * Writes the report template for the id to the response.
     */
    void downPrpt(String id, HttpServletResponse response) throws Exception;
}
