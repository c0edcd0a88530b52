/*
 * Tracks asynchronous report tasks in Redis and runs them from RabbitMQ. submit stores a QUEUED
 * state under a prefixed key and sends the task to the query exchange for HTML or to the download
 * exchange for any other type. The job listeners call execute, which checks the token, binds the
 * user and moves the state through WORKING to FINISHED or FAILED, while the engine's progress
 * events update page and row counts. Every state change reads the stored state, alters it and
 * writes the whole value back. Each write restarts a one-hour expiry, and states flagged async
 * also copy their progress into the download table.
 */
package com.calnelor.prd.service.impl;

import com.calnelor.bi.commons.authority.service.TokenManagerService;
import com.calnelor.bi.commons.integration.user.beans.UserInfo;
import com.calnelor.bi.commons.integration.user.utils.RequestUserContext;
import com.calnelor.prd.beans.AsyncExecuteStatus;
import com.calnelor.prd.beans.AsyncReportState;
import com.calnelor.prd.beans.AsyncTask;
import com.calnelor.prd.config.RabbitMqConfig;
import com.calnelor.prd.dao.ReportDownloadDao;
import com.calnelor.prd.dto.AsyncReportDownDto;
import com.calnelor.prd.engine.PrdEngine;
import com.calnelor.prd.engine.bean.PrdQueryParam;
import com.calnelor.prd.engine.bean.PrdQueryParamBuilder;
import com.calnelor.prd.engine.bean.PrptType;
import com.calnelor.prd.service.AsyncTaskService;
import com.calnelor.prd.uilts.PrdConstants;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressEvent;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.redisson.api.RBucket;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AsyncTaskServiceImpl implements AsyncTaskService {
    private static final Logger log = LoggerFactory.getLogger(AsyncTaskServiceImpl.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;

    @Autowired
    private RedissonClient redissonClient;

    @Autowired
    private PrdEngine prdEngine;

    @Autowired
    private TokenManagerService tokenManagerService;

    @Autowired
    private ReportDownloadDao reportDownloadDao;

    @Override
    public AsyncReportState submit(AsyncTask asyncTask) {
        // The state is written before the message is sent, so the consumer always finds it.
        setBucket(AsyncReportState.builder().name(asyncTask.getReportName())
                .queryPageSize(asyncTask.getQueryParam().getQueryPageSize())
                .queryPage(asyncTask.getQueryParam().getQueryPage())
                .status(AsyncExecuteStatus.QUEUED).asyncTask(asyncTask).build());
        // Only HTML is tested, so a null type also goes to the download queue.
        if (asyncTask.getQueryParam().getPrptType() != PrptType.HTML) {
            log.info("添加导出任务：" + asyncTask.getTaskId());
            rabbitTemplate.convertAndSend(RabbitMqConfig.DOWNLOAD_EXCHANGE, RabbitMqConfig.DOWNLOAD_QUEUE, asyncTask);
        } else {
            rabbitTemplate.convertAndSend(RabbitMqConfig.QUERY_EXCHANGE, RabbitMqConfig.QUERY_QUEUE, asyncTask);
        }
        // Returns the state as read back from Redis, not the built object; it may already show
        // WORKING if a listener picked the task up first.
        return queryState(asyncTask.getTaskId());
    }

    @Override
    public void setBucket(AsyncReportState asyncReportState) {
        // The state's uuid is the key, while queryState uses the task id, so the two must be equal
        // for reads to find what was written.
        RBucket<AsyncReportState> bucket = redissonClient.getBucket(taskKey(asyncReportState.getUuid()));
        // Each write replaces the value and restarts a one-hour time to live, so a task whose
        // state is not written for an hour disappears and queryState then returns null.
        bucket.set(asyncReportState, 1L, TimeUnit.HOURS);
        // Only states flagged async mirror page, row and their totals into the download record,
        // keyed by the same uuid.
        if (asyncReportState.isAsync()) {
            AsyncReportDownDto asyncReportDownDto = AsyncReportDownDto.builder()
                    .taskId(asyncReportState.getUuid())
                    .page(asyncReportState.getPage())
                    .totalPages(asyncReportState.getTotalPages())
                    .row(asyncReportState.getRow())
                    .totalRows(asyncReportState.getTotalRows())
                    .build();
            reportDownloadDao.updateProgress(asyncReportDownDto);
        }
    }

    private String taskKey(String taskId) {
        return PrdConstants.QUERY_STATE_PREFIX + taskId;
    }

    @Override
    public AsyncReportState queryState(String taskId) {
        RBucket<AsyncReportState> bucket = redissonClient.getBucket(taskKey(taskId));
        return bucket.get();
    }

    @Override
    public void execute(AsyncTask asyncTask) {
        // Tasks without a token or with an unknown user are not run; their state is marked FAILED.
        if (StringUtils.isBlank(asyncTask.getToken())) {
            log.error("Token is null");
            fail(asyncTask.getTaskId());
            return;
        }
        // The token is resolved to a user when the task runs, not when it was submitted.
        UserInfo userInfo = tokenManagerService.getUser(asyncTask.getToken());
        if (userInfo == null) {
            log.error("User is not exists");
            fail(asyncTask.getTaskId());
            return;
        }
        // The task runs on the listener thread as its user, so data sources follow the user's auth source.
        RequestUserContext.set(userInfo);
        try {
            // WORKING is set inside the try, so an exception while building the query or running
            // the engine ends in the fail call below.
            start(asyncTask.getTaskId());
            PrdQueryParam prdQueryParam = PrdQueryParamBuilder.aPrdQueryParam()
                    .withDesPath(asyncTask.getQueryParam().getDesPath())
                    .withParams(asyncTask.getQueryParam().getParams())
                    .withPrptId(asyncTask.getQueryParam().getPrptId())
                    .withPrptPath(asyncTask.getQueryParam().getPrptPath())
                    .withPrptType(asyncTask.getQueryParam().getPrptType())
                    .withQueryLimit(asyncTask.getQueryParam().getQueryLimit())
                    .withQueryPage(asyncTask.getQueryParam().getQueryPage())
                    .withQueryPageSize(asyncTask.getQueryParam().getQueryPageSize())
                    .build();
            // success runs only after queryPrpt returns without an exception; the listener below
            // writes progress while it runs.
            prdEngine.queryPrpt(prdQueryParam, new ReportProgressListener() {
                @Override
                public void reportProcessingStarted(ReportProgressEvent reportProgressEvent) {
                    log.info("reportProcessingStarted - {}", asyncTask.getTaskId());
                }

                @Override
                public void reportProcessingUpdate(ReportProgressEvent reportProgressEvent) {
                    log.info("reportProcessingUpdate - {}", asyncTask.getTaskId());
                    updateState(reportProgressEvent);
                }

                @Override
                public void reportProcessingFinished(ReportProgressEvent reportProgressEvent) {
                    log.info("reportProcessingFinished - {}", asyncTask.getTaskId());
                    updateState(reportProgressEvent);
                }

                // Reads the latest state, sets the percentage, and copies page, row, total rows,
                // total pages and query data count only when positive, so a zero from an event
                // keeps the earlier count. Example: an event with page 3 and total pages 0 sets
                // page to 3 and leaves total pages as stored.
                private void updateState(ReportProgressEvent reportProgressEvent) {
                    AsyncReportState asyncReportState = queryState(asyncTask.getTaskId());
                    // The cast truncates the percentage toward zero, so 99.8 is stored as 99.
                    int progress = (int) ReportProgressEvent.computePercentageComplete(reportProgressEvent, true);
                    asyncReportState.setProgress(progress);
                    int page = reportProgressEvent.getPage();
                    if (page > 0) {
                        asyncReportState.setPage(page);
                    }
                    int row = reportProgressEvent.getRow();
                    if (row > 0) {
                        asyncReportState.setRow(row);
                    }
                    int totalRows = reportProgressEvent.getMaximumRow();
                    if (totalRows > 0) {
                        asyncReportState.setTotalRows(totalRows);
                    }
                    int totalPages = reportProgressEvent.getTotalPages();
                    if (totalPages > 0) {
                        asyncReportState.setTotalPages(totalPages);
                    }
                    int queryDataCount = reportProgressEvent.getQueryDataCount();
                    if (queryDataCount > 0) {
                        asyncReportState.setQueryDataCount(queryDataCount);
                    }
                    setBucket(asyncReportState);
                }
            });
            success(asyncTask.getTaskId());
        } catch (Exception e) {
            // Any exception from start, the engine or the progress listener marks the task FAILED;
            // it is logged at info level.
            log.info("执行失败", e);
            fail(asyncTask.getTaskId());
        } finally {
            // Clears the user binding on every path once it is set, so the next message handled on
            // this listener thread does not run as this user.
            RequestUserContext.clear();
        }
    }

    /**
     * fail, success and start each change only the status. Because the write goes through
     * setBucket, it also restarts the expiry and updates download progress for async states.
     */
    private void fail(String taskId) {
        AsyncReportState asyncReportState = queryState(taskId);
        asyncReportState.setStatus(AsyncExecuteStatus.FAILED);
        setBucket(asyncReportState);
    }

    private void success(String taskId) {
        AsyncReportState asyncReportState = queryState(taskId);
        asyncReportState.setStatus(AsyncExecuteStatus.FINISHED);
        setBucket(asyncReportState);
    }

    private void start(String taskId) {
        AsyncReportState asyncReportState = queryState(taskId);
        asyncReportState.setStatus(AsyncExecuteStatus.WORKING);
        setBucket(asyncReportState);
    }

}
