package com.calnelor.prd.dto;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 报表版本, 对应表 prd_report_version; reportBin 为压缩后的 prpt 文件
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class ReportVersionDto {
    /**
     * A long, the same type as ReportParamDto.reportVersionId and the initParamsManageInfo
     * argument.
     */
    private long id;
    private String reportId;
    // 版本号
    private int version;
    // 压缩后的报表文件
    private byte[] reportBin;
    private String creator;
}
