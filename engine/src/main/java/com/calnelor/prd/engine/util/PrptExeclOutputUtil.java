/*
 * Writes a map of query results to an unstyled xlsx stream. Each map entry becomes one sheet: row
 * 0 holds the column names, and each following row holds one record whose cells are looked up by
 * column name. export drives the whole run and closes the caller's stream in its finally block.
 * sheetName keeps sheet names legal and distinct within one export, and setValue picks the cell
 * type from the Java type of each value.
 */
package com.calnelor.prd.engine.util;

import com.calnelor.prd.engine.bean.PrptExcel;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 无格式 excel(xlsx) 输出: 每个查询一个 sheet, 首行为列名, 其后为数据行.
 */
public final class PrptExeclOutputUtil {

    private PrptExeclOutputUtil() {
    }

    /**
     * 导出并关闭输出流
     *
     * @param datas 查询名 -> 查询结果
     * @param out
     */
    public static void export(Map<String, PrptExcel> datas, OutputStream out) {
        // Streaming workbook that keeps a window of 200 rows per sheet in memory; older rows are
        // flushed to temporary files, which is why dispose runs in the finally block.
        SXSSFWorkbook workbook = new SXSSFWorkbook(200);
        try {
            // One date style is created per workbook and shared by every date cell, instead of one
            // style per cell.
            CellStyle dateStyle = workbook.createCellStyle();
            dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));

            // Lowercased names already taken in this workbook, shared across all queries so that
            // clashing names get a numeric suffix.
            Set<String> sheetNames = new HashSet<>();
            for (Map.Entry<String, PrptExcel> entry : datas.entrySet()) {
                Sheet sheet = workbook.createSheet(sheetName(entry.getKey(), sheetNames));
                List<String> columns = entry.getValue().getColumns();
                // Row 0 is the header, and the column list also fixes the cell order of every data
                // row.
                Row header = sheet.createRow(0);
                for (int c = 0; c < columns.size(); c++) {
                    header.createCell(c).setCellValue(columns.get(c));
                }
                int r = 1;
                for (Map<String, Object> data : entry.getValue().getDatas()) {
                    Row row = sheet.createRow(r++);
                    for (int c = 0; c < columns.size(); c++) {
                        // A column missing from the record map gives null, which leaves the cell
                        // empty; record keys that are not in columns are never written.
                        setValue(row, c, data.get(columns.get(c)), dateStyle);
                    }
                }
            }
            workbook.write(out);
            out.flush();
        } catch (IOException e) {
            // IO failures are rethrown unchecked, so callers handle no checked exception.
            throw new UncheckedIOException(e);
        } finally {
            // Cleanup runs on success and on failure. dispose removes the temporary row files,
            // then the workbook and the caller's stream are closed, and close errors are
            // swallowed.
            workbook.dispose();
            IOUtils.closeQuietly(workbook);
            IOUtils.closeQuietly(out);
        }
    }

    /**
     * sheet 名: 查询名去掉 excel 不允许的字符, 重名时加序号
     */
    private static String sheetName(String query, Set<String> used) {
        // A null or empty query name falls back to "Sheet". createSafeSheetName replaces
        // characters Excel forbids and cuts the name to the length limit.
        String base = WorkbookUtil.createSafeSheetName(query == null || query.isEmpty() ? "Sheet" : query);
        String name = base;
        int i = 2;
        // Excel compares sheet names without regard to case, so the set stores lowercase names.
        // add returns false on a clash, and the loop then tries the next number, starting at 2.
        while (!used.add(name.toLowerCase())) {
            String suffix = " " + i++;
            // The base is shortened so that name plus suffix fits the 31-character limit; a
            // 31-character base with suffix " 2" keeps its first 29 characters. Two queries named
            // "Query 1" give "Query 1" and "Query 1 2".
            name = (base.length() + suffix.length() > Workbook.MAX_SENSITIVE_SHEET_NAME_LEN ? base.substring(0, Workbook.MAX_SENSITIVE_SHEET_NAME_LEN - suffix.length()) : base) + suffix;
        }
        return name;
    }

    private static void setValue(Row row, int column, Object value, CellStyle dateStyle) {
        // A null value creates no cell at all.
        if (value == null) {
            return;
        }
        Cell cell = row.createCell(column);
        if (value instanceof Number) {
            // Every Number kind is written as a double cell value.
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Date) {
            cell.setCellValue((Date) value);
            // Without the date style the cell would show the raw date serial number.
            cell.setCellStyle(dateStyle);
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else {
            // Any other type is written as its toString text.
            cell.setCellValue(value.toString());
        }
    }
}
