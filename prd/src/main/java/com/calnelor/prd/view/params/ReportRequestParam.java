package com.calnelor.prd.view.params;

import java.util.Map;

import lombok.Data;

/**
 * 报表查询请求: id 或 code 二选一, type 为 PrptType 的名称
 */
@Data
public class ReportRequestParam {
    private String id;
    private String code;
    /**
     * Tests send PrptType names such as JSON and HTML.
     */
    private String type;
    // 报表参数
    private Map<String, Object> params;
    // 当前页
    private int curPage;
    // 每页条数
    private int curPageSize;
}
