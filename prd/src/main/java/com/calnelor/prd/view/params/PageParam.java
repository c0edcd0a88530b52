package com.calnelor.prd.view.params;

import lombok.Data;

/**
 * 分页参数, 默认第 1 页, 每页 10 条
 */
@Data
public class PageParam {
    /**
     * These initialisers stay in force when a request leaves the field out.
     */
    private int page = 1;
    private int pageSize = 10;
}
