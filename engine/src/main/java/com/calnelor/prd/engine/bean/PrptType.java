/*
 * Lists the report output formats, each tied to its result file suffix; for example, EXCEL maps to
 * xls and EXCEL_NO_STYLE to xlsx.
 */
package com.calnelor.prd.engine.bean;

/**
 * 报表输出类型枚举.
 *
 */
public enum PrptType {
    HTML("html"), PDF("pdf"), EXCEL_NO_STYLE("xlsx"), EXCEL("xls"), CSV("csv"), JSON("json"), RTF("rtf");

    /**
     * 结果文件后缀
     */
    private final String suffix;

    PrptType(String suffix) {
        this.suffix = suffix;
    }

    public String getSuffix() {
        return suffix;
    }
}
