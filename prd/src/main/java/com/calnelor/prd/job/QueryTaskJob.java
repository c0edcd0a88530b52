/*
 * Consumes HTML query tasks from the query queue, up to five at once in this instance. Each is
 * logged with the listener thread name and task id, then run through AsyncTaskService.execute,
 * which records the task's status and progress.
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
public class QueryTaskJob {
    private static final Logger log = LoggerFactory.getLogger(QueryTaskJob.class);

    @Autowired
    private AsyncTaskService asyncTaskService;

    @RabbitListener(queues = RabbitMqConfig.QUERY_QUEUE, concurrency = "5")
    public void receivedData(AsyncTask asyncTask) {
        log.info(Thread.currentThread().getName() + ":QueryTaskJob:" + asyncTask.getTaskId());
        asyncTaskService.execute(asyncTask);
    }
}
