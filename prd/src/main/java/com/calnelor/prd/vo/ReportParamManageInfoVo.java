/*
 * Saved per-parameter settings returned for management: name, pinning, sort position and range
 * flag.
 */
package com.calnelor.prd.vo;

import lombok.Data;

/**
 * 已保存的报表参数设置
 */
@Data
public class ReportParamManageInfoVo {
    private String name;
    // 是否置顶
    private boolean onTop;
    // 排序
    private int sort;
    // 是否日期区间
    private boolean asRange;
}
