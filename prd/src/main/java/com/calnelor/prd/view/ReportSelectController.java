/*
 * Serves a single GET endpoint, .../select/v1/report, that returns whatever
 * TenantCustomizationService.selectReportList gives back, wrapped in ResponseMsg.success. It uses
 * the same service type as TenantCustomizationController.
 */
package com.calnelor.prd.view;

import com.calnelor.prd.beans.ResponseMsg;
import com.calnelor.prd.service.TenantCustomizationService;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/report/pentaho/public/select/v1")
public class ReportSelectController {

    private static final Logger log = LoggerFactory.getLogger(ReportSelectController.class);

    /**
     * Package-private and field-injected by Spring.
     */
    @Autowired
    TenantCustomizationService tenantCustomizationService;

    @ApiOperation(value = "获取报表下拉列表")
    @GetMapping(value = "/report")
    @ResponseBody
    public ResponseMsg selectReportList() {
        return ResponseMsg.success(tenantCustomizationService.selectReportList());
    }


}
