/*
 * Checks the async export path end to end. It queues a slow report and then the real one, and
 * checks that the status call for the queued task returns null data. It then waits for both tasks.
 * Token A's download list must show the finished task with its report name, JSON type and full row
 * and page progress, while token B's list must not contain it.
 */
package com.calnelor.prd;

import static com.calnelor.prd.engine.PrptBundles.jndi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.prd.engine.PrptBundles;
import com.calnelor.prd.engine.bean.PrptType;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * 异步下载: 标记一次运行, 列出我的(进度随运行写入), 不列出别人的
 */
class AsyncDownloadTest extends ServiceTestBase {

    @Test
    void markedRunIsListedWithItsProgressForItsUserOnly() throws Exception {
        String ds = "svc_async_my";
        dataSource(ds, 1);
        MY.execute("CREATE TABLE IF NOT EXISTS svc_async_rows (id INT PRIMARY KEY)");
        MY.update("DELETE FROM svc_async_rows");
        MY.update("INSERT INTO svc_async_rows VALUES (1), (2), (3)");
        String slow = report("svc_async_slow", PrptBundles.sql(jndi(ds), "SELECT SLEEP(1.5) AS pause"));
        String id = report("svc_async", PrptBundles.sql(jndi(ds), "SELECT id FROM svc_async_rows"));
        try {
            // 导出队列一次一个: 慢任务在前, 标记时本任务还在排队
            String first = apply(slow, PrptType.JSON, null, 0, 0);
            String task = apply(id, PrptType.JSON, null, 0, 0);
            // Asserts null data for the second task while it still waits behind the SLEEP(1.5)
            // report.
            assertEquals(null, data(HttpMethod.GET, ENGINE + "async/" + task, null, A));
            assertEquals("FINISHED", await(task).getString("status"));
            await(first);

            JSONObject mine = list(ENGINE + "async/list", A).stream().map(JSONObject.class::cast)
                    .filter(d -> task.equals(d.getString("taskId"))).findFirst().orElseThrow();
            // The three inserted rows give row and totalRows 3. With page arguments of 0 they come
            // out as one page, so page and totalPages are both 1.
            assertEquals(List.of("name-svc_async", "JSON", 3, 3, 1, 1), List.of(mine.getString("reportName"),
                    mine.getString("outputType"), mine.getIntValue("row"), mine.getIntValue("totalRows"),
                    mine.getIntValue("page"), mine.getIntValue("totalPages")));
            assertTrue(list(ENGINE + "async/list", B).stream()
                    .noneMatch(d -> task.equals(((JSONObject) d).getString("taskId"))));
        } finally {
            // The rows are cleared in finally so the shared table is empty for other tests even
            // when an assertion fails.
            MY.update("DELETE FROM svc_async_rows");
        }
    }
}
