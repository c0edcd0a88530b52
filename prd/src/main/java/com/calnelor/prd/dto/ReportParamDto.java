/*
 * Row model of one stored parameter setting. It is keyed to a report version through
 * reportVersionId, not to the report, so each version keeps its own order, required flags and
 * range marking.
 */
package com.calnelor.prd.dto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 报表参数设置, 对应表 prd_report_param
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class ReportParamDto {
    private String id;
    // 报表版本id
    private long reportVersionId;
    private String name;
    private String label;
    // 是否必填
    private boolean strictValueCheck;
    // 是否置顶
    private boolean onTop;
    // 排序
    private int sort;
    // 是否日期区间
    private boolean asRange;
    private Date createTime;
    private Date updateTime;
}
