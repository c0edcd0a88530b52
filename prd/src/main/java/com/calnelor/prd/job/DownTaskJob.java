/*
 * Consumes export tasks from the download queue and runs each through AsyncTaskService.execute,
 * logging the task id at the start and the elapsed milliseconds at the end. The listener has one
 * consumer, so this instance handles exports one after another.
 */
package com.calnelor.prd.job;

import com.calnelor.prd.beans.AsyncTask;
import com.calnelor.prd.config.RabbitMqConfig;
import com.calnelor.prd.service.AsyncTaskService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.annotation.RabbitListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DownTaskJob {
    private static final Logger log = LoggerFactory.getLogger(DownTaskJob.class);

    @Autowired
    private AsyncTaskService asyncTaskService;

    @RabbitListener(queues = RabbitMqConfig.DOWNLOAD_QUEUE, concurrency = "1")
    public void receivedDownloadTask(AsyncTask asyncTask) {
        log.info("{}:DownTaskJob-Start", asyncTask.getTaskId());
        long startTime = System.currentTimeMillis();
        asyncTaskService.execute(asyncTask);
        log.info("{}:DownTaskJob-End:{}", asyncTask.getTaskId(), System.currentTimeMillis() - startTime);
    }
}
