/*
 * Carries one asynchronous report export's state: report version, output format and path, page and
 * row progress against totals, and final status or error.
 */
package com.calnelor.prd.dto;

import com.calnelor.prd.beans.AsyncExecuteStatus;
import com.calnelor.prd.engine.bean.PrptType;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * toBuilder() copies an instance so progress fields can be updated on the copy.
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class AsyncReportDownDto {

    // taskid
    private String taskId;
    // 用户id
    private String userId;
    // 报表版本id
    private long reportVersionId;
    // 输出格式
    private PrptType outputType;
    // 输出路径
    private String outputFilePath;
    // 当前页
    private int page;
    // 总页数
    private int totalPages;
    // 当前条
    private int row;
    // 总条数
    private int totalRows;
    // 状态
    private AsyncExecuteStatus status;
    // 错误信息
    private String errorMessage;
}
