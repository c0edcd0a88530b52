/*
 * Runs each output type of queryPrpt against two MariaDB tables that are created once for the
 * class and reached through sql:jndi. The HTML test covers paging, closing of the result file and
 * image extraction under the report id, and the PDF test covers the query limit. The EXCEL and
 * EXCEL_NO_STYLE results are opened with POI, the second with one sheet per query, including
 * sub-report rows. JSON gives one object per row.
 */
package com.calnelor.prd.engine;

import static com.calnelor.prd.engine.PrptBundles.jndi;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.prd.engine.bean.PrptType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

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

/**
 * queryPrpt 的每个输出分支, 数据为 MariaDB 中本类的表, 连接为 sql:jndi 按名称取托管数据源
 */
class PrdEngineOutputTest extends EngineTestBase {

    /**
     * A 1x1 PNG stored in row 3, later compared byte for byte with the extracted image.
     */
    private static final byte[] PNG = PrptBundles.png();
    private static final String ROWS = "SELECT id, name FROM eng_out_rows ORDER BY id";

    @BeforeAll
    static void createTables() throws Exception {
        dropTables();
        sql(MYSQL, "CREATE TABLE eng_out_rows (id INT PRIMARY KEY, name VARCHAR(20), pic BLOB)");
        sql(MYSQL, "CREATE TABLE eng_out_items (master_id INT, item VARCHAR(20))");
        // Five rows, row-1 to row-5; only id 3 gets a picture, and the rest have a NULL blob.
        for (int i = 1; i <= 5; i++) {
            sql(MYSQL, "INSERT INTO eng_out_rows VALUES (?, ?, ?)", i, "row-" + i, i == 3 ? PNG : null);
        }
        // Master 1 has items a1 and a2, master 2 has b1, and master 3 has c1.
        sql(MYSQL, "INSERT INTO eng_out_items VALUES (1, 'a1'), (1, 'a2'), (2, 'b1'), (3, 'c1')");
    }

    @AfterAll
    static void dropTables() throws Exception {
        sql(MYSQL, "DROP TABLE IF EXISTS eng_out_rows");
        sql(MYSQL, "DROP TABLE IF EXISTS eng_out_items");
    }

    @Test
    void htmlHoldsOnlyTheRequestedPageAndLinksImagesThroughTheExtionalRoute() throws Exception {
        // limit 0, page 2, pageSize 2: pages count from 1, so page 2 holds rows 3 and 4.
        File out = run(PrptBundles.sql(jndi(MYSQL), "SELECT id, name, pic FROM eng_out_rows ORDER BY id"),
                PrptType.HTML, null, 0, 2, 2);
        // isOpen reads /proc/self/fd, so this check depends on a Linux procfs.
        assertFalse(isOpen(out), "the result file is left open");
        String html = read(out);

        assertTrue(html.contains("row-3") && html.contains("row-4"), html);
        assertFalse(html.contains("row-2") || html.contains("row-5"), html);
        // The image link points at the extional route with the report id; group 1 is the file name
        // the engine gave the image.
        Matcher link = Pattern.compile("/report_engine/v1/extional/" + ID + "/([\\w-]+\\.png)\"").matcher(html);
        assertTrue(link.find(), html);
        // The linked file holds exactly the blob from row 3.
        assertArrayEquals(PNG, Files.readAllBytes(ENGINE.getResourcePath(ID, link.group(1)).toPath()));
    }

    @Test
    void pdfTakesTheQueryLimit() throws Exception {
        // limit 2 with no paging: only row-1 and row-2 reach the PDF.
        File pdf = run(PrptBundles.sql(jndi(MYSQL), ROWS), PrptType.PDF, null, 2, 0, 0);

        try (PDDocument document = PDDocument.load(pdf)) {
            String text = new PDFTextStripper().getText(document);
            assertTrue(text.contains("row-1") && text.contains("row-2"), text);
            assertFalse(text.contains("row-3"), text);
        }
    }

    @Test
    void excelIsAnXlsWithAllRows() throws Exception {
        File xls = run(PrptBundles.sql(jndi(MYSQL), ROWS), PrptType.EXCEL, null, 0, 0, 0);

        try (Workbook workbook = WorkbookFactory.create(xls)) {
            // EXCEL produces the older binary .xls format.
            assertTrue(workbook instanceof HSSFWorkbook);
            // Column 1 is name, and its first value comes from the header row.
            assertEquals(List.of("name", "row-1", "row-2", "row-3", "row-4", "row-5"), column(workbook.getSheetAt(0), 1));
        }
    }

    @Test
    void excelNoStyleHasOneSheetForMasterRowsAndOneForSubReportRowsOfEachMasterRow() throws Exception {
        // Master rows are limited to ids 1 and 2, so the sub-report yields a1 and a2 for master 1
        // and b1 for master 2; c1 is never reached.
        File xlsx = run(PrptBundles.sql(jndi(MYSQL), "SELECT id, name FROM eng_out_rows WHERE id <= 2 ORDER BY id")
                .subReport(jndi(MYSQL), "Items", "SELECT item FROM eng_out_items WHERE master_id = ${id} ORDER BY item"),
                PrptType.EXCEL_NO_STYLE, null, 0, 0, 0);

        try (Workbook workbook = WorkbookFactory.create(xlsx)) {
            // One sheet holds the master query, and one holds all sub-report rows together.
            assertEquals(2, workbook.getNumberOfSheets());
            assertEquals(List.of("name", "row-1", "row-2"), column(workbook.getSheet(PrptBundles.QUERY), 1));
            assertEquals(List.of("item", "a1", "a2", "b1"), column(workbook.getSheet("Items"), 0));
        }
    }

    @Test
    void excelNoStyleKeepsASubReportQueryNamedLikeTheMasterQueryOnItsOwnSheet() throws Exception {
        // The sub-report query has the same name as the master query, yet the two results must
        // stay on separate sheets, so one sheet takes a different name.
        File xlsx = run(PrptBundles.sql(jndi(MYSQL), "SELECT id, name FROM eng_out_rows WHERE id <= 2 ORDER BY id")
                .subReport(jndi(MYSQL), PrptBundles.QUERY, "SELECT item FROM eng_out_items WHERE master_id = ${id} ORDER BY item"),
                PrptType.EXCEL_NO_STYLE, null, 0, 0, 0);

        try (Workbook workbook = WorkbookFactory.create(xlsx)) {
            assertEquals(2, workbook.getNumberOfSheets());
            assertEquals(List.of("name", "row-1", "row-2"), column(workbook.getSheet(PrptBundles.QUERY), 1));
            // With exactly two sheets, 1 minus the master sheet's index is the other sheet,
            // whatever name it was given.
            assertEquals(List.of("item", "a1", "a2", "b1"), column(workbook.getSheetAt(1 - workbook.getSheetIndex(PrptBundles.QUERY)), 0));
        }
    }

    @Test
    void jsonHasOneObjectPerRow() throws Exception {
        File json = run(PrptBundles.sql(jndi(MYSQL), ROWS), PrptType.JSON, null, 0, 0, 0);

        // ids come back as JSON numbers, not strings.
        assertEquals(List.of(1, 2, 3, 4, 5), json(json, "id"));
        assertEquals(List.of("row-1", "row-2", "row-3", "row-4", "row-5"), json(json, "name"));
    }

    /** 本进程是否还有打开 file 的文件描述符 */
    private static boolean isOpen(File file) throws Exception {
        // toRealPath resolves links so the path compares equal to what the descriptor links point
        // to.
        Path target = file.toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                try {
                    // A descriptor can close between listing and reading, so any failure counts as
                    // no match.
                    return Files.readSymbolicLink(fd).equals(target);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    private static List<String> column(Sheet sheet, int column) {
        List<String> values = new ArrayList<>();
        // sheet.forEach visits only rows that exist, and DataFormatter turns each cell into the
        // text Excel would display.
        sheet.forEach(row -> values.add(new DataFormatter().formatCellValue(row.getCell(column))));
        return values;
    }
}
