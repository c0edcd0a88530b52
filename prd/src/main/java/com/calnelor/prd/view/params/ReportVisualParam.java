/*
 * Sets one report's visibility for a tenant; visual defaults to false when unset, while version
 * may stay null.
 */
package com.calnelor.prd.view.params;

import lombok.Data;

@Data
public class ReportVisualParam {
    /** 租户编号 */
    private String tenantCode;
    /** 租户名称 */
    private String tenantName;
    /** 报表 */
    private String reportCode;
    /** 可显示 */
    private boolean visual;
    /** 版本号 */
    private Integer version;
}
