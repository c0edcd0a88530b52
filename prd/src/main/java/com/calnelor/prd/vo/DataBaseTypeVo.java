package com.calnelor.prd.vo;

import lombok.Data;

/**
 * 数据库类型: 1 MySQL, 2 PostgreSQL, 3 Greenplum
 */
@Data
public class DataBaseTypeVo {
    private int id;
    /**
     * Tests expect the names MySQL, PostgreSQL and Greenplum, in that order.
     */
    private String name;
}
