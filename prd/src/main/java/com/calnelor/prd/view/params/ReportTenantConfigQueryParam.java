/*
 * Carries tenant and report codes as query filters on top of PageParam.
 */
package com.calnelor.prd.view.params;

import lombok.Data;

@Data
public class ReportTenantConfigQueryParam extends PageParam {
    private String tenantCode;
    private String reportCode;

}
