/*
 * Serializable progress snapshot of a named report run, holding its status, error text, query
 * paging, current activity, and page and row counters, linked to the task it tracks.
 */
package com.calnelor.prd.beans;

import com.alibaba.fastjson.annotation.JSONField;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;

@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class AsyncReportState implements Serializable {
    private static final long serialVersionUID = -6338268192633836947L;

    private String name;
    private boolean  isAsync;
    private AsyncExecuteStatus status;
    private  String errorMessage;
    /**
     * Left out of fastjson output, while getUuid still passes on the task's id.
     */
    @JSONField(serialize = false)
    private AsyncTask asyncTask;
    private int queryPage;
    private int queryPageSize;
    private int queryDataCount;
    // 当前正在执行的什么操作
    private String activity;
    // 进度
    private int progress;
    // 当前页码
    private int page;
    private int totalPages;
    // 当前行数
    private int row;
    private int totalRows;

    /**
     * asyncTask must be set first, or this throws NullPointerException.
     */
    public String getUuid() {
        return asyncTask.getTaskId();
    }

}
