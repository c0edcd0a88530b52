/*
 * One tenant's show-or-hide setting for a report version, with tenant and report names resolved
 * and the last modifier and time.
 */
package com.calnelor.prd.vo;

import java.util.Date;

import lombok.Data;

/**
 * 租户报表显示隐藏配置列表项
 */
@Data
public class ReportVisualVo {
    private long id;
    private String tenantCode;
    private String tenantName;
    private String reportId;
    private String reportName;
    private int reportVersion;
    private boolean visual;
    private String modifier;
    private Date updateTime;
}
