/*
 * Minimal report list item: id, code and display name.
 */
package com.calnelor.prd.vo;

import lombok.Data;

/**
 * 报表列表项
 */
@Data
public class ReportVo {
    private String id;
    private String code;
    private String name;
}
