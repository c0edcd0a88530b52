/*
 * Holds one query result as an ordered list of column names and rows keyed by column name. add
 * merges another result's rows into this one.
 */
package com.calnelor.prd.engine.bean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 一个查询的结果: 列名与行数据(按列名取值).
 *
 */
public class PrptExcel {

    private final List<String> columns = new ArrayList<>();

    private final List<Map<String, Object>> datas = new ArrayList<>();

    public List<String> getColumns() {
        return columns;
    }

    public List<Map<String, Object>> getDatas() {
        return datas;
    }

    /**
     * 追加另一个结果的行; 本身还没有列时取对方的列.
     */
    public void add(PrptExcel other) {
        // A null result is ignored and this one stays unchanged.
        if (other == null) {
            return;
        }
        // Columns come only from the first result that brings any. Later results add only rows,
        // and their column lists are not compared.
        if (columns.isEmpty()) {
            columns.addAll(other.getColumns());
        }
        datas.addAll(other.getDatas());
    }
}
