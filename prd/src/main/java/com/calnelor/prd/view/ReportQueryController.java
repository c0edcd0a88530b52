/*
 * Serves report endpoints: submitting a query request, checking a task's state, fetching a task's
 * result, reading a report's parameters, asynchronous export, export listing, download limits and
 * report file download. Handlers that take an HttpServletResponse return void, so the
 * ReportQueryService call writes the body itself. The other handlers wrap the service result, or a
 * config object, in ResponseMsg.success. Apart from downloadLimits, which builds its answer from
 * two injected settings, every handler delegates to the service. The extional, execute,
 * download-limits and down_prpt handlers carry @WithoutAuth; applyRequest, status, params and both
 * async handlers do not.
 */
package com.calnelor.prd.view;

import com.alibaba.fastjson.JSON;
import com.calnelor.bi.commons.authority.anno.WithoutAuth;
import com.calnelor.prd.beans.ResponseMsg;
import com.calnelor.prd.service.ReportQueryService;
import com.calnelor.prd.view.params.ReportRequestParam;
import com.calnelor.prd.vo.DownloadConfigVo;

import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 报表查询
 */
@RestController
@RequestMapping("/api/report/pentaho/public/report_engine/v1")
public class ReportQueryController {

    private static final Logger log = LoggerFactory.getLogger(ReportQueryController.class);

    /**
     * Read from the property download.limits, falling back to 1000 when it is not set.
     */
    @Value("${download.limits:1000}")
    private int limitNum;

    /**
     * Read from the property download.excel, falling back to false when it is not set.
     */
    @Value("${download.excel:false}")
    private boolean excelOn;

    @Autowired
    private ReportQueryService reportQueryService;

    @ApiOperation(value = "获取报表里其他资源")
    @GetMapping(value = "/extional/{id}/{fileName}")
    @WithoutAuth
    public void extionalFile(@PathVariable(name = "id") String reportIdOrCode, @PathVariable(name = "fileName") String fileName, HttpServletResponse response) throws Exception {
        // Spring writes nothing after a void handler that takes the response, so the service alone
        // produces the resource bytes and headers.
        reportQueryService.extionalFile(reportIdOrCode, fileName, response);
    }


    @ApiOperation(value = "获取查询结果")
    @GetMapping(value = "/execute/{task-id}")
    @WithoutAuth
    public void execute(@PathVariable(name = "task-id") String taskId,
                        HttpServletResponse response) throws Exception {
        // The task id from the path is handed to the service, which streams the stored result into
        // the response.
        reportQueryService.getResourceById(taskId, response);
    }

    @ApiOperation(value = "用户界面提交查询请求")
    @PostMapping(value = "/applyRequest")
    @ResponseBody
    public ResponseMsg applyRequest(@RequestBody ReportRequestParam reportRequestParam) throws Exception {
        // The true flag makes fastjson pretty-print, so each submission logs the whole parameter
        // object over several lines at info level.
        log.info("报表预览提交请求参数:{}", JSON.toJSONString(reportRequestParam, true));
        return ResponseMsg.success(reportQueryService.applyRequest(reportRequestParam));
    }


    @ApiOperation(value = "获取查询状态")
    @GetMapping(value = "/status/{task-id}")
    @ResponseBody
    public ResponseMsg status(@PathVariable(name = "task-id") String taskId) throws Exception {
        return ResponseMsg.success(reportQueryService.getRequestState(taskId));
    }

    @ApiOperation(value = "获取报表参数")
    @GetMapping(value = "/params/{id}")
    @ResponseBody
    public ResponseMsg getReportParams(@PathVariable(name = "id") String reportIdOrCode) throws Exception {
        return ResponseMsg.success(reportQueryService.getParamsWithManageInfo(reportIdOrCode));
    }

    @ApiOperation(value = "异步导出文件")
    @GetMapping(value = "/async/{task-id}")
    @ResponseBody
    public ResponseMsg asyncDownFile(@PathVariable(name = "task-id") String taskId) {
        // Any exception from the service propagates out of the handler. Otherwise the client gets
        // a success with null data once the call returns.
        reportQueryService.asyncDownFile(taskId);
        return ResponseMsg.success(null);
    }

    @ApiOperation(value = "获取所有异步导出列表")
    @GetMapping(value = "/async/list")
    @ResponseBody
    public ResponseMsg asyncDownFileList() {
        return ResponseMsg.success(reportQueryService.queryDownload());
    }

    @ApiOperation(value = "获取下载限制数量")
    @GetMapping(value = "/download-limits")
    @WithoutAuth
    public ResponseMsg downloadLimits() {
        // With neither property set, this yields limitNum 1000 and excelOn false.
        DownloadConfigVo configVo = DownloadConfigVo.builder().limitNum(limitNum).excelOn(excelOn).build();
        return ResponseMsg.success(configVo);
    }

    @ApiOperation(value = "报表文件下载")
    @WithoutAuth
    @GetMapping(value = "/down_prpt/{id}")
    public void downPrpt(@PathVariable(name = "id") String reportIdOrCode, HttpServletResponse httpServletResponse) throws Exception {
        // Like execute, this writes the file straight into the response instead of returning a
        // ResponseMsg.
        reportQueryService.downPrpt(reportIdOrCode, httpServletResponse);
    }

}
