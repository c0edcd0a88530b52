/*
 * Serves list, delete and save endpoints under .../tenant_visual/v1 for per-tenant report
 * show/hide configurations. Each handler passes its input straight to TenantCustomizationService
 * and wraps the result in ResponseMsg.success, with no checks of its own. Deciding between adding
 * and modifying on /update is left entirely to the service.
 */
package com.calnelor.prd.view;

import com.calnelor.prd.beans.ResponseMsg;
import com.calnelor.prd.service.TenantCustomizationService;
import com.calnelor.prd.view.params.ReportTenantConfigQueryParam;
import com.calnelor.prd.view.params.ReportVisualParam;

import io.swagger.annotations.ApiOperation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/report/pentaho/public/tenant_visual/v1")
public class TenantCustomizationController {
    private static final Logger log = LoggerFactory.getLogger(TenantCustomizationController.class);

    @Autowired
    TenantCustomizationService tenantCustomizationService;

    @ApiOperation(value = "获取租户报表显示隐藏配置列表")
    @GetMapping(value = "/lists")
    @ResponseBody
    public ResponseMsg queryVisualList(ReportTenantConfigQueryParam reportTenantConfigQueryParam) {
        return ResponseMsg.success(tenantCustomizationService.queryTenantVisualList(reportTenantConfigQueryParam));
    }

    @ApiOperation(value = "删除租户报表显示隐藏配置")
    @DeleteMapping(value = "/{id}")
    public ResponseMsg delete(@PathVariable long id) {
        return ResponseMsg.success(tenantCustomizationService.delete(id));
    }

    @ApiOperation(value = "新增、修改租户报表显示隐藏配置")
    @PostMapping(value = "/update")
    public ResponseMsg update(@RequestBody ReportVisualParam reportVisualParam) {
        // One endpoint covers both adding and modifying, so the body must carry whatever the
        // service uses to tell the two apart.
        return ResponseMsg.success(tenantCustomizationService.update(reportVisualParam));
    }

}
