/*
 * Row model of a report's header record, with currentVersion naming the active version number. The
 * toBuilder option lets callers copy an existing instance and change only selected fields.
 */
package com.calnelor.prd.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 报表信息, 对应表 prd_report
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class ReportDto {
    private String id;
    // 报表编号
    private String code;
    private String name;
    // 当前版本号
    private int currentVersion;
    // 资源码
    private String resourceCode;
    // 是否分页
    private boolean pageable;
    // 排序
    private int order;
    // 是否自动查询
    private boolean autoQuery;
    private String createTenant;
    private String createPlatform;
    private String creator;
}
