/*
 * One async export task as shown in its owner's download list: output type, status, an error
 * message, and progress given as row of totalRows and page of totalPages.
 */
package com.calnelor.prd.vo;

import com.calnelor.prd.beans.AsyncExecuteStatus;
import com.calnelor.prd.engine.bean.PrptType;

import java.util.Date;

import lombok.Data;

/**
 * 异步下载列表项
 */
@Data
public class ReportDownloadVo {
    private String taskId;
    private String reportName;
    private PrptType outputType;
    private AsyncExecuteStatus status;
    // 当前页
    private int page;
    // 总页数
    private int totalPages;
    // 当前条
    private int row;
    // 总条数
    private int totalRows;
    private String errorMessage;
    private Date createTime;
    private Date updateTime;
}
