/*
 * Runs reports end to end through the HTTP helpers of ServiceTestBase. Each test registers a data
 * source and a report, submits a task with apply, polls it with await and reads the body returned
 * by execute. fillTables seeds fixed rows into the MariaDB and PostgreSQL report databases once
 * per class, and clearTables empties them after all tests. Registered reports and data sources are
 * removed after each test by the base class. The tests cover the content type and contents of
 * every PrptType, data source lookup by name, cache reuse, the broker confirm log line and two
 * ways a task ends FAILED.
 */
package com.calnelor.prd;

import static com.calnelor.prd.engine.PrptBundles.connection;
import static com.calnelor.prd.engine.PrptBundles.jndi;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.prd.beans.AsyncExecuteStatus;
import com.calnelor.prd.beans.AsyncReportState;
import com.calnelor.prd.beans.AsyncTask;
import com.calnelor.prd.engine.PrptBundles;
import com.calnelor.prd.engine.bean.PrdQueryParamBuilder;
import com.calnelor.prd.engine.bean.PrptType;
import com.calnelor.prd.service.AsyncTaskService;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;

/**
 * 报表运行: 每种输出类型, 按名称取托管数据源(jndi, connection, Kettle), 结果缓存, 发送确认, 失败的任务(查询出错或用户未知)
 */
class ReportRunTest extends ServiceTestBase {

    /**
     * Names under which data sources are saved through the API; report bundles refer to them by
     * these names through jndi or connection.
     */
    private static final String MY_DS = "svc_run_my";
    private static final String PG_DS = "svc_run_pg";

    /**
     * Used directly to run a task that never passes through the HTTP routes.
     */
    @Autowired
    private AsyncTaskService asyncTaskService;

    @BeforeAll
    static void fillTables() {
        // CREATE TABLE IF NOT EXISTS lets the tables outlive a run; the rows are handled by
        // clearTables.
        MY.execute("CREATE TABLE IF NOT EXISTS svc_run_rows (id INT PRIMARY KEY, name VARCHAR(20))");
        MY.execute("CREATE TABLE IF NOT EXISTS svc_run_items (master_id INT, item VARCHAR(20))");
        PG.execute("CREATE TABLE IF NOT EXISTS svc_run_pg_rows (id INT PRIMARY KEY, name VARCHAR(20))");
        // Empties rows left by an aborted earlier run, so the primary-key inserts below do not
        // collide.
        clearTables();
        // Ids 1 to 5 named row-1 to row-5; everyOutputType and the cache test expect exactly this
        // set.
        for (int i = 1; i <= 5; i++) {
            MY.update("INSERT INTO svc_run_rows VALUES (?, ?)", i, "row-" + i);
        }
        // Master 1 has two items, 2 and 3 one each, 4 and 5 none, so the Items subreport yields
        // a1, a2, b1, c1 in that order.
        MY.update("INSERT INTO svc_run_items VALUES (1, 'a1'), (1, 'a2'), (2, 'b1'), (3, 'c1')");
        PG.update("INSERT INTO svc_run_pg_rows VALUES (1, 'pg-1'), (2, 'pg-2')");
    }

    /**
     * Also called at the start of fillTables.
     */
    @AfterAll
    static void clearTables() {
        MY.update("DELETE FROM svc_run_rows");
        MY.update("DELETE FROM svc_run_items");
        PG.update("DELETE FROM svc_run_pg_rows");
    }

    @Test
    void everyOutputType() throws Exception {
        dataSource(MY_DS, 1);
        // Pageable report whose Items subreport runs once per master row, with ${id} taken from
        // that row.
        String id = report("svc_run_all", prpt(PrptBundles.sql(jndi(MY_DS), "SELECT id, name FROM svc_run_rows ORDER BY id")
                .subReport(jndi(MY_DS), "Items", "SELECT item FROM svc_run_items WHERE master_id = ${id} ORDER BY item")), true);
        // Header plus all five names. PDF, both Excel types and JSON are checked for every row
        // although page 2 of size 2 is requested; only the HTML branch shows paging.
        List<String> all = List.of("name", "row-1", "row-2", "row-3", "row-4", "row-5");

        for (PrptType type : PrptType.values()) {
            ResponseEntity<byte[]> result = run(id, type, 2, 2);
            byte[] body = result.getBody();
            MediaType mime = result.getHeaders().getContentType();
            // Expected type by chain: PDF to application/pdf, EXCEL to application/vnd.ms-excel,
            // CSV to text/csv, RTF to application/x-rtf, any other type to text/html. Only
            // type/subtype is compared, so charset parameters are ignored.
            assertEquals(type == PrptType.PDF ? "application/pdf" : type == PrptType.EXCEL ? "application/vnd.ms-excel"
                    : type == PrptType.CSV ? "text/csv" : type == PrptType.RTF ? "application/x-rtf" : "text/html",
                    mime.getType() + "/" + mime.getSubtype(), type::name);
            switch (type) {
                case PDF:
                    try (PDDocument pdf = PDDocument.load(body)) {
                        String text = new PDFTextStripper().getText(pdf);
                        // Each string must appear somewhere in the extracted text; order is not
                        // checked.
                        all.forEach(name -> assertTrue(text.contains(name), text));
                    }
                    break;
                case EXCEL:
                    try (Workbook xls = WorkbookFactory.create(new ByteArrayInputStream(body))) {
                        // Styled Excel must be the binary .xls format; its second column holds the
                        // header "name" and then the names.
                        assertTrue(xls instanceof HSSFWorkbook);
                        assertEquals(all, column(xls.getSheetAt(0), 1));
                    }
                    break;
                case EXCEL_NO_STYLE:
                    try (Workbook xlsx = WorkbookFactory.create(new ByteArrayInputStream(body))) {
                        // Unstyled output has one sheet per query, named after the query: the main
                        // one and the Items subreport. Either .xls or .xlsx passes, since
                        // WorkbookFactory detects both.
                        assertEquals(all, column(xlsx.getSheet(PrptBundles.QUERY), 1));
                        assertEquals(List.of("item", "a1", "a2", "b1", "c1"), column(xlsx.getSheet("Items"), 0));
                    }
                    break;
                case JSON:
                    // The body is an array of row objects. The ids must parse as integers in ORDER
                    // BY order.
                    assertEquals(List.of(1, 2, 3, 4, 5), JSON.parseArray(new String(body, StandardCharsets.UTF_8)).stream()
                            .map(row -> ((JSONObject) row).get("id")).collect(Collectors.toList()));
                    break;
                default:
                    // HTML, 以及走 HTML 分支的 CSV 与 RTF: 只有第 2 页(每页 2 行)
                    String html = new String(body, StandardCharsets.UTF_8);
                    // With page 2 and size 2, pages count from 1: the offset is (2 - 1) * 2 = 2,
                    // giving row-3 and row-4. The neighbours row-2 and row-5 must be absent.
                    assertTrue(html.contains("row-3") && html.contains("row-4"), type + html);
                    assertFalse(html.contains("row-2") || html.contains("row-5"), type + html);
                    if (type == PrptType.CSV) {
                        // The file name comes from the report name, "name-" + code, set in
                        // ServiceTestBase.report.
                        assertEquals("attachment; filename=\"name-svc_run_all.csv\"",
                                result.getHeaders().getFirst("Content-Disposition"));
                    }
            }
        }
    }

    @Test
    void jndiAndConnectionNamesTakeTheManagedDataSource() throws Exception {
        // Type 2 saves a PostgreSQL data source.
        dataSource(PG_DS, 2);
        String sql = "SELECT id, name FROM svc_run_pg_rows ORDER BY id";
        assertEquals(List.of("pg-1", "pg-2"), jsonRun(report("svc_run_jndi", PrptBundles.sql(jndi(PG_DS), sql)), "name"));
        String byConnection = report("svc_run_conn", PrptBundles.sql(
                connection(PG_DS, "jdbc:mysql://nohost.invalid:1/none"), sql + " DESC"));
        // The reversed order shows that this result comes from the second query.
        assertEquals(List.of("pg-2", "pg-1"), jsonRun(byConnection, "name"));
    }

    @Test
    void kettleConnectionTakesTheManagedDataSourceSettings() throws Exception {
        dataSource(PG_DS, 2);
        // Every connection setting in the transformation is wrong: host, port 1, database, user
        // and password. Rows coming back show that the settings of the managed data source named
        // PG_DS are used instead.
        String ktr = PrptBundles.ktr(PG_DS, "POSTGRESQL", "nohost.invalid", 1, "none", "nobody", "wrong",
                "SELECT id FROM svc_run_pg_rows ORDER BY id DESC");
        // Rows of the "Table input" step become the report data; ids come back 2, 1 as the DESC
        // query orders them.
        assertEquals(List.of(2, 1), jsonRun(report("svc_run_ktr", PrptBundles.kettle(ktr, "Table input")), "id"));
    }

    @Test
    void aRepeatedQueryIsServedFromTheCache() throws Exception {
        dataSource(MY_DS, 1);
        String id = report("svc_run_cache", PrptBundles.sql(jndi(MY_DS), "SELECT id FROM svc_run_rows WHERE id > 3"));
        // Rows with id > 3 are 4 and 5.
        assertEquals(List.of(4, 5), jsonRun(id, "id"));
        MY.update("INSERT INTO svc_run_rows VALUES (6, 'row-6')");
        try {
            // Row 6 now matches the query, yet the second run still gives 4, 5, so the result came
            // from the cache rather than a new query.
            assertEquals(List.of(4, 5), jsonRun(id, "id"));
        } finally {
            // Runs even when the assertion fails, so later tests still see exactly five rows.
            MY.update("DELETE FROM svc_run_rows WHERE id = 6");
        }
    }

    @Test
    @ExtendWith(OutputCaptureExtension.class)
    void theBrokerConfirmIsLogged(CapturedOutput output) throws Exception {
        String id = report("svc_run_confirm", PrptBundles.report());
        // Page 0 and size 0, as in jsonRun, for an unpaged run.
        await(apply(id, PrptType.HTML, null, 0, 0));
        // The confirm line can appear after the task is already done, so stdout is polled for up
        // to 10 seconds before the final check.
        long end = System.currentTimeMillis() + 10_000;
        while (!output.getOut().contains("消息发送成功") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(output.getOut().contains("消息发送成功"));
    }

    @Test
    void aFailingQueryAndATaskOfAnUnknownUserEndFailed() throws Exception {
        dataSource(MY_DS, 1);
        String id = report("svc_run_fail", PrptBundles.sql(jndi(MY_DS), "SELECT x FROM svc_no_such_table"));
        // await also returns on FAILED; the query on a table that does not exist must end there.
        assertEquals("FAILED", await(apply(id, PrptType.JSON, null, 0, 0)).getString("status"));

        // Built by hand with a random id and a token that matches no configured user.
        AsyncTask task = AsyncTask.builder().taskId(UUID.randomUUID().toString()).token("no-such-token")
                .queryParam(PrdQueryParamBuilder.aPrdQueryParam().withPrptType(PrptType.JSON).build()).build();
        // The task is put in the bucket as QUEUED before execute, which runs on the test thread,
        // so queryState afterwards reads the state execute left.
        asyncTaskService.setBucket(AsyncReportState.builder().status(AsyncExecuteStatus.QUEUED).asyncTask(task).build());
        asyncTaskService.execute(task);
        assertEquals(AsyncExecuteStatus.FAILED, asyncTaskService.queryState(task.getTaskId()).getStatus());
    }

    /**
     * One string per row present in the sheet, header row included; Sheet iteration skips rows
     * that were never created.
     */
    private static List<String> column(Sheet sheet, int column) {
        List<String> values = new ArrayList<>();
        // DataFormatter renders the cell as displayed, and gives "" for a missing cell.
        sheet.forEach(row -> values.add(new DataFormatter().formatCellValue(row.getCell(column))));
        return values;
    }
}
