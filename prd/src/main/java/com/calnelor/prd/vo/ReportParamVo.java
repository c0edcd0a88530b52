/*
 * Bundles a report's paging and auto-query switches with its parameter list; Lombok generates
 * accessors, both constructors and a builder.
 */
package com.calnelor.prd.vo;

import com.calnelor.prd.engine.bean.PrptParams;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Lombok exposes isPageable through isPageable() and setPageable().
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class ReportParamVo {
    /**
     * 是否报表分页;
     * true: 分页; false: 单页全展示（无分页器）
     */
    private boolean isPageable;

    /**
     * 是否自动查询;
     * true：打开查询页自动查询; false: 打开查询页需要手动点击查询;
     */
    private boolean autoQuery;

    /**
     * 报表参数
     */
    private List<PrptParams> reportParams;

}
