/*
 * Lifecycle states of an asynchronous job: queued, working, finished or failed.
 */
package com.calnelor.prd.beans;

public enum  AsyncExecuteStatus {
    /**
     * 排队
     */
    QUEUED,
    /**
     * 进行中
     */
    WORKING,
    /**
     * 完成
     */
    FINISHED,
    /**
     * 出错
     */
    FAILED;

}
