/*
 * Report metadata for the query page. version is an Integer, so it can be null, whereas the
 * boolean fields default to false.
 */
package com.calnelor.prd.vo;

import lombok.Data;

/**
 * 查询用报表信息; version 为报表当前版本号
 */
@Data
public class ReportQueryVo {
    private String id;
    private String name;
    private Integer version;
    // 是否分页
    private boolean pageAble;
    // 是否自动查询
    private boolean autoQuery;
}
