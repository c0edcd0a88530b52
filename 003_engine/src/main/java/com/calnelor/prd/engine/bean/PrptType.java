package com.calnelor.prd.engine.bean;

/**
 * 报表输出类型枚举.
 *
 */
public enum PrptType {
    /**
     * Declaration order sets ordinal() and values() order, so appending is safer than reordering.
     */
    HTML, PDF, EXCEL_NO_STYLE, EXCEL, CSV, JSON, RTF
}
