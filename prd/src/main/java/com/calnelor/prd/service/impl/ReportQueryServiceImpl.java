/*
 * Serves report queries for HTTP callers by resolving a report id or code to a report version,
 * pulling that version's prpt file to a local path, and then reading its parameters, submitting an
 * asynchronous render task, or streaming files back. applyRequest hands a built task to
 * AsyncTaskService. The task id in the returned state is later passed to getRequestState,
 * getResourceById or asyncDownFile, which all read the same stored state. Report ids come from
 * getReportId. Version ids come from TenantCustomizationService, which is per tenant, or, in
 * applyRequest, from the report's own stored version. Failures while streaming a file become a 404
 * status instead of an exception.
 */
package com.calnelor.prd.service.impl;

import com.google.common.collect.Lists;
import com.calnelor.bi.commons.integration.user.beans.UserInfo;
import com.calnelor.bi.commons.integration.user.utils.RequestUserContext;
import com.calnelor.bi.commons.jdk.util.UUIDUtil;
import com.calnelor.prd.beans.AsyncReportState;
import com.calnelor.prd.beans.AsyncTask;
import com.calnelor.prd.dao.ReportDao;
import com.calnelor.prd.dao.ReportDownloadDao;
import com.calnelor.prd.dto.AsyncReportDownDto;
import com.calnelor.prd.engine.PrdEngine;
import com.calnelor.prd.engine.bean.PrdQueryParamBuilder;
import com.calnelor.prd.engine.bean.PrptParams;
import com.calnelor.prd.engine.bean.PrptType;
import com.calnelor.prd.service.AsyncTaskService;
import com.calnelor.prd.service.ReportFileService;
import com.calnelor.prd.service.ReportParamDateRangeHandlerService;
import com.calnelor.prd.service.ReportParamManageService;
import com.calnelor.prd.service.ReportParamService;
import com.calnelor.prd.service.ReportQueryService;
import com.calnelor.prd.service.ReportVersionService;
import com.calnelor.prd.service.TenantCustomizationService;
import com.calnelor.prd.view.params.ReportRequestParam;
import com.calnelor.prd.vo.ReportDownloadVo;
import com.calnelor.prd.vo.ReportParamManageInfoVo;
import com.calnelor.prd.vo.ReportParamVo;
import com.calnelor.prd.vo.ReportQueryVo;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.DataFormatException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.Assert;
import org.springframework.util.FileCopyUtils;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

@Service
public class ReportQueryServiceImpl implements ReportQueryService {

    private static final Logger log = LoggerFactory.getLogger(ReportQueryServiceImpl.class);
    /**
     * User-Agent substrings that isMSBrowser treats as a Microsoft browser; a match switches file
     * name encoding to URL encoding.
     */
    private static String[] IEBrowserSignals = { "MSIE", "Trident", "Edge" };

    @Autowired
    private PrdEngine prdEngine;
    @Autowired
    private ReportDao reportDao;
    @Autowired
    private ReportDownloadDao reportDownloadDao;
    @Autowired
    private ReportParamDateRangeHandlerService reportParamDateRangeHandlerService;
    @Autowired
    private ReportParamManageService reportParamManageService;
    @Autowired
    private TenantCustomizationService tenantCustomizationService;
    @Autowired
    private ReportVersionService reportVersionService;
    @Autowired
    private AsyncTaskService asyncTaskService;
    @Autowired
    private ReportFileService reportFileService;
    @Autowired
    private ReportParamService reportParamService;

    @Override
    public void extionalFile(String reportIdOrCode, String fileName, HttpServletResponse response) {

        // Names that could leave the version's resource directory are rejected before any lookup,
        // and the caller gets a bare 404.
        if (!isInsideBase(fileName)) {
            fileNotExists(response);
            return;
        }

        // Null when the argument is neither an existing report id nor a known code. For example,
        // "123" that names no report becomes version id 123, while a non-numeric unknown value
        // becomes -1.
        String reportId = getReportId(reportIdOrCode);

        // The HTML export links its files under the report version id (PrptHtmlExport), so an id
        // that names no report is taken as a version id.
        long reportVersionId = reportId != null ? tenantCustomizationService.findReportVersionId(reportId)
                : NumberUtils.toLong(reportIdOrCode, -1);

        File resourceFile = prdEngine.getResourcePath(String.valueOf(reportVersionId), fileName);

        // Any failure opening or copying the file, such as a missing resource, is reported as a
        // 404 status instead of an exception.
        try {
            responseFile(response, resourceFile.getPath());
        } catch (Exception e) {
            fileNotExists(response);
        }
    }

    /**
     * Accepts only paths that stay relative after normalizing. "img/a.png" passes, while
     * "a/../../x" normalizes to "../x" and "/etc/x" has a root, so both fail. Path.startsWith
     * compares whole name elements, so only a leading ".." element is rejected. A null or
     * syntactically invalid name also fails.
     */
    private static boolean isInsideBase(String fileName) {
        if (fileName == null) {
            return false;
        }
        try {
            Path path = Paths.get(fileName).normalize();
            return path.getRoot() == null && !path.isAbsolute() && !path.startsWith("..");
        } catch (InvalidPathException e) {
            return false;
        }
    }

    private String getReportId(String reportIdOrCode) {
        // A non-null result means the value is already a report id; otherwise it is looked up as a
        // report code, which may give null.
        Integer exists = reportDao.exists(reportIdOrCode);
        if (exists != null) {
            return reportIdOrCode;
        }
        return reportDao.findIdByCode(reportIdOrCode);
    }

    private void fileNotExists(HttpServletResponse response) {
        response.setStatus(HttpServletResponse.SC_NOT_FOUND);
    }

    private void responseFile(HttpServletResponse response,
            String filePath) throws Exception {
        response.setCharacterEncoding("UTF-8");
        // The charset is set before the body is written. FileCopyUtils.copy closes both the file
        // stream and the response stream when it finishes.
        FileCopyUtils.copy(FileUtils.openInputStream(new File(filePath)), response.getOutputStream());
    }

    /**
     * 根据任务编码查询结果
     * 
     * @param taskId
     * @param response
     */
    @Override
    public void getResourceById(String taskId, HttpServletResponse response) {
        // The state lookup sits outside the try, so errors there propagate rather than becoming a
        // 404.
        AsyncReportState requestState = getRequestState(taskId);

        AsyncTask asyncTask = requestState.getAsyncTask();

        try {
            // The download name falls back to the task id when the stored state has no name.
            String name = StringUtils.isEmpty(requestState.getName()) ? taskId : requestState.getName();
            // Headers must be set before responseFile starts writing the body. The file path is
            // the result path chosen when applyRequest built the task.
            setContentType(name, asyncTask.getQueryParam().getPrptType(), response);
            responseFile(response, asyncTask.getQueryParam().getDesPath());
        } catch (Exception e) {
            fileNotExists(response);
        }
    }

    /**
     * Maps the output type to a MIME type and to an attachment name with the matching extension;
     * for example, name "sales" with EXCEL gives "sales.xls". Any other type, such as HTML, only
     * gets an HTML content type, with no Content-Disposition or cache headers.
     */
    private void setContentType(String name, PrptType type, HttpServletResponse response) throws Exception {
        switch (type) {
            case PDF:
                response.setContentType("application/pdf");
                setFileName(name + ".pdf", response);
                break;
            case EXCEL:
                response.setContentType("application/vnd.ms-excel");
                setFileName(name + ".xls", response);
                break;
            case RTF:
                response.setContentType("application/x-rtf");
                setFileName(name + ".rtf", response);
                break;
            case CSV:
                response.setContentType("text/csv;charset=UTF-8");
                setFileName(name + ".csv", response);
                break;
            default:
                response.setContentType("text/html;charset=UTF-8");
        }
    }

    /**
     * 提交请求，异步生成报表
     * 
     * @param reportRequestParam
     * @throws IOException
     * @throws DataFormatException
     */
    @Override
    public AsyncReportState applyRequest(ReportRequestParam reportRequestParam)
            throws IOException, DataFormatException {
        // Callers may pass only a code, and the id is then resolved from it before the report is
        // loaded.
        if (StringUtils.isEmpty(reportRequestParam.getId())) {
            reportRequestParam.setId(reportDao.findIdByCode(reportRequestParam.getCode()));
        }

        // valueOf requires the type string to match an enum constant name exactly.
        PrptType prptType = PrptType.valueOf(reportRequestParam.getType());
        Assert.notNull(prptType, "不支持的类型");
        ReportQueryVo reportQueryVo = reportDao.findById(reportRequestParam.getId());
        Assert.notNull(reportQueryVo, "报表不存在");

        // 如果报表不支持分页, 则将curPage和curPageSize置为-1
        if (!reportQueryVo.isPageAble()) {
            reportRequestParam.setCurPage(-1);
            reportRequestParam.setCurPageSize(-1);
        }

        // 查找报表版本Id
        long reportVersionId = reportVersionService.findIdByReportIdAndReportVersion(reportQueryVo.getId(),
                reportQueryVo.getVersion());
        // 处理参数中的日期范围
        reportParamDateRangeHandlerService.splitRange(reportVersionId, reportRequestParam.getParams());
        // 下载prpt文件
        String prptPath = reportFileService.pullPrpt(reportVersionId);

        // The task carries a fresh UUID as its task id, the caller's access token, a new result
        // file path for the chosen type and a query limit of 100. Page and page size are -1 for
        // non-pageable reports. The state returned by submit holds the task id that later calls
        // use.
        return asyncTaskService.submit(AsyncTask.builder()
                .taskId(UUIDUtil.gen())
                .token(RequestUserContext.get().getAccessToken())
                .reportVersionId(reportVersionId)
                .reportName(reportQueryVo.getName())
                .queryParam(PrdQueryParamBuilder.aPrdQueryParam()
                        .withDesPath(reportFileService.genResultFilePath(prptType))
                        .withParams(reportRequestParam.getParams())
                        .withPrptId(String.valueOf(reportVersionId))
                        .withPrptPath(prptPath)
                        .withPrptType(prptType)
                        .withQueryLimit(100)
                        .withQueryPage(reportRequestParam.getCurPage())
                        .withQueryPageSize(reportRequestParam.getCurPageSize())
                        .build())
                .build());
    }

    @Override
    public AsyncReportState getRequestState(String taskId) {
        return asyncTaskService.queryState(taskId);
    }

    /**
     * 获取报表参数信息
     * 
     * @param reportIdOrCode
     * @throws ResourceException
     * @throws ReportProcessingException
     * @throws BeanException
     * @throws IOException
     * @throws DataFormatException
     */
    @Override
    public ReportParamVo getParamsWithManageInfo(String reportIdOrCode)
            throws ResourceException, ReportProcessingException, BeanException, IOException, DataFormatException {

        // Unlike applyRequest, which uses the report's own version, this path takes the version
        // configured for the caller's tenant.
        String reportId = getReportId(reportIdOrCode);
        // 根据用户查找版本号
        long reportVersionId = tenantCustomizationService.findReportVersionId(reportId);
        // 获取报表参数

        List<PrptParams> params = getParams(reportVersionId);

        ReportQueryVo reportQueryVo = reportDao.findById(reportId);

        ReportParamVo.ReportParamVoBuilder reportParamVoBuilder = ReportParamVo.builder()
                .isPageable(reportQueryVo.isPageAble())
                .autoQuery(reportQueryVo.isAutoQuery());

        // Without parameters the response still carries the pageable and auto-query flags, with an
        // empty list.
        if (CollectionUtils.isEmpty(params)) {
            return reportParamVoBuilder.reportParams(Lists.newArrayList()).build();
        }

        // Initialisation runs before the stored manage info is read, so the read below sees
        // whatever it stores for this version.
        reportParamManageService.initParamsManageInfo(reportVersionId);
        List<ReportParamManageInfoVo> manageInfoList = reportParamService.findParamsByReport(reportVersionId);
        // Collectors.toMap throws IllegalStateException if two stored entries share a name.
        Map<String, ReportParamManageInfoVo> paramManageInfoVoMap = manageInfoList.stream()
                .collect(Collectors.toMap(ReportParamManageInfoVo::getName, x -> x));

        // Example: a strict-value parameter with no stored info ends up on top with its default
        // sort. One with stored onTop false and sort 2 is not on top and sorts at 2.
        params.forEach(x -> {
            ReportParamManageInfoVo paramManageInfo = paramManageInfoVoMap.get(x.getName());
            // 默认按严格值校验决定是否置顶
            x.setOnTop(x.isStrictValueCheck());
            if (paramManageInfo != null) {
                // 如果有设置，则置顶字段为数据库存储的字段
                x.setOnTop(paramManageInfo.isOnTop());
                x.setSort(paramManageInfo.getSort());
            }
        });

        // Ascending by sort value. List.sort is stable, so parameters with equal sort values keep
        // the order getParams returned.
        params.sort(Comparator.comparingInt(PrptParams::getSort));
        return reportParamVoBuilder.reportParams(params)
                .build();
    }

    /**
     * 标记异步下载
     * 
     * @param taskId
     */

    @Transactional
    @Override
    public void asyncDownFile(String taskId) {
        // Records the download with the task's current status and result path, then marks the
        // stored state async and writes it back. Because the method is transactional, the insert
        // is rolled back if a runtime exception escapes, including one from setBucket.
        AsyncReportState state = getRequestState(taskId);
        reportDownloadDao.insert(AsyncReportDownDto.builder()
                .taskId(state.getUuid())
                .userId(getUserIdString())
                .reportVersionId(state.getAsyncTask().getReportVersionId())
                .outputType(state.getAsyncTask().getQueryParam().getPrptType())
                .outputFilePath(state.getAsyncTask().getQueryParam().getDesPath())
                .status(state.getStatus())
                .build());
        state.setAsync(true);
        asyncTaskService.setBucket(state);
    }

    private String getUserIdString() {
        UserInfo userInfo = RequestUserContext.get();
        // Builds the per-user key for download rows; for example, auth source X with id 42 gives
        // "X_42". queryDownload filters by the same key.
        return String.format("%s_%s", userInfo.getAuthSource().name(), userInfo.getId());
    }

    @Override
    public List<ReportDownloadVo> queryDownload() {
        return reportDownloadDao.findDownloadsByUser(getUserIdString());
    }

    @Override
    public void deleteAsyncDownload() {
        reportDownloadDao.clear();
    }

    /**
     * 获取prpt的参数
     * 
     * @param reportVersionId
     * @throws ResourceException
     * @throws ReportProcessingException
     * @throws BeanException
     * @throws IOException
     * @throws DataFormatException
     */
    @Override
    public List<PrptParams> getParams(long reportVersionId)
            throws ResourceException, ReportProcessingException, BeanException, IOException, DataFormatException {
        // Pulls the prpt to a local path, reads its declared parameters through the engine, and
        // returns them after passing them through mergeRange of the date range handler.
        String prptPath = reportFileService.pullPrpt(reportVersionId);
        List<PrptParams> prptParams = prdEngine.getPrptParams(prptPath);
        return reportParamDateRangeHandlerService.mergeRange(prptParams);
    }

    /**
     * 设置文件名
     * 
     * @param name
     * @param httpServletResponse
     * @throws Exception
     */
    private void setFileName(
            String name, HttpServletResponse httpServletResponse) throws Exception {
        httpServletResponse.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
        httpServletResponse.setHeader("Content-Disposition",
                String.format("attachment; filename=\"%s\"", encodeFileName(name)));
        httpServletResponse.setHeader("Pragma", "no-cache");
        httpServletResponse.setHeader("Expires", "0");
    }

    /**
     * 转码 统一UTF-8 <br>
     * 如果是IE 则由URLEncode 转码 <br>
     * 非IE则前后台都使用ISO-8859-1编码 <br>
     * 
     * @param fileName
     * @throws Exception
     */
    public static String encodeFileName(String fileName) throws Exception {
        // Microsoft browsers get URL encoding, so "a b.pdf" becomes "a+b.pdf". Other browsers get
        // the UTF-8 bytes reread as ISO-8859-1 characters, so "报表.pdf" becomes six Latin-1
        // characters plus ".pdf". When the header is written as ISO-8859-1, the original UTF-8
        // bytes go out unchanged.
        boolean isMSIE = isMSBrowser();
        if (isMSIE) {
            fileName = URLEncoder.encode(fileName, "UTF-8");
        } else {
            fileName = new String(fileName.getBytes("UTF-8"), "ISO-8859-1");
        }
        return fileName;
    }

    /**
     * 判断浏览器类型是否为MS
     */
    public static boolean isMSBrowser() {
        // Needs a request bound to the current thread through RequestContextHolder, since outside
        // a request the attributes are null. A missing User-Agent counts as not Microsoft.
        ServletRequestAttributes attrs = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest request = attrs.getRequest();
        String userAgent = request.getHeader("User-Agent");
        if (userAgent == null) {
            return false;
        }
        for (String signal : IEBrowserSignals) {
            if (userAgent.contains(signal))
                return true;
        }
        return false;
    }

    @Override
    public void downPrpt(
            String reportIdOrCode,
            HttpServletResponse httpServletResponse) throws Exception {
        String reportId = getReportId(reportIdOrCode);
        ReportQueryVo reportQueryVo = reportDao.findById(reportId);
        // Content type and file name are set before the body is copied. The name is the stored
        // report name, with no extension added.
        httpServletResponse.setContentType("application/octet-stream");
        setFileName(reportQueryVo.getName(), httpServletResponse);
        // Uses the tenant's configured version, the same one getParamsWithManageInfo reads.
        long reportVersionId = tenantCustomizationService.findReportVersionId(reportId);
        // 下载prpt文件
        String prptPath = reportFileService.pullPrpt(reportVersionId);
        responseFile(httpServletResponse, prptPath);
    }
}
