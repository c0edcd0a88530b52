package com.calnelor.prd.vo;

import lombok.Data;

/**
 * 下拉选项: 报表 id 与名称
 */
@Data
public class SelectVo {
    /**
     * Holds only id and name; the code is left out.
     */
    private String id;
    private String name;
}
