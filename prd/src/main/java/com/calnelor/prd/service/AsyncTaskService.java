package com.calnelor.prd.service;

import com.calnelor.prd.beans.AsyncReportState;
import com.calnelor.prd.beans.AsyncTask;

/**
 * Tasks are queued on the message broker and their state is kept under a task id with a one-hour
 * expiry.
 */
public interface AsyncTaskService {
    /**
     * 提交异步任务 和初始化任务状态
     *
     * @param asyncTask
     * @return
     */
    AsyncReportState submit(AsyncTask asyncTask);

    /**
     * 更新任务bucket
     *
     * @param asyncState
     */
    void setBucket(AsyncReportState asyncState);

    /**
     * 查询状态
     *
     * @param taskId
     * @return
     */
    AsyncReportState queryState(String taskId);


    /**
     * 执行任务
     *
     * @param asyncTask
     */
    void execute(AsyncTask asyncTask);
}
