/*
 * Stand-in of the Pentaho reporting engine, written from the project's callers.
 */
package org.pentaho.reporting.engine.classic.core.modules.output.table.xls;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.layout.output.OutputProcessor;
import org.pentaho.reporting.libraries.base.config.Configuration;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * Writes the table as an Excel workbook (xls by default, xlsx when set) with Apache POI: a bold
 * header row of column names, then one row per data row. When a sheet is full another one is
 * started (with the header again).
 */
public class FlowExcelOutputProcessor implements OutputProcessor {

    private final Configuration configuration;
    private final OutputStream outputStream;
    private boolean useXlsxFormat;
    private Workbook workbook;
    private Sheet sheet;
    private CellStyle headerStyle;
    private CellStyle dateStyle;
    private String sheetName;
    private String[] columnNames;
    private int rowIndex;
    private int maxRows;

    public FlowExcelOutputProcessor(final Configuration configuration, final OutputStream outputStream,
                                    final ResourceManager resourceManager) {
        this.configuration = configuration;
        // The resource manager argument is ignored, unlike the engine's Excel output, which loads
        // report resources through it.
        this.outputStream = outputStream;
    }

    public void setUseXlsxFormat(final boolean useXlsxFormat) {
        this.useXlsxFormat = useXlsxFormat;
    }

    @Override
    public Configuration getConfiguration() {
        return configuration;
    }

    @Override
    public void processingStarted(final MasterReport report, final String[] columnNames) {
        this.columnNames = columnNames;
        this.workbook = useXlsxFormat ? new SXSSFWorkbook(200) : new HSSFWorkbook();
        this.maxRows = (useXlsxFormat ? SpreadsheetVersion.EXCEL2007 : SpreadsheetVersion.EXCEL97).getMaxRows();
        final Font bold = workbook.createFont();
        bold.setBold(true);
        headerStyle = workbook.createCellStyle();
        headerStyle.setFont(bold);
        dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat(workbook.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd hh:mm:ss"));
        sheetName = WorkbookUtil.createSafeSheetName(report.getQuery() == null ? "Sheet" : report.getQuery());
        newSheet();
    }

    private void newSheet() {
        final int number = workbook.getNumberOfSheets();
        sheet = workbook.createSheet(number == 0 ? sheetName : WorkbookUtil.createSafeSheetName(sheetName + " " + (number + 1)));
        final Row header = sheet.createRow(0);
        for (int c = 0; c < columnNames.length; c++) {
            final Cell cell = header.createCell(c);
            cell.setCellValue(columnNames[c]);
            cell.setCellStyle(headerStyle);
        }
        rowIndex = 1;
    }

    @Override
    public void processRow(final Object[] values) {
        if (rowIndex >= maxRows) {
            newSheet();
        }
        final Row row = sheet.createRow(rowIndex++);
        for (int c = 0; c < values.length; c++) {
            final Object value = values[c];
            if (value == null) {
                continue;
            }
            final Cell cell = row.createCell(c);
            if (value instanceof Number) {
                cell.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Date) {
                cell.setCellValue((Date) value);
                cell.setCellStyle(dateStyle);
            } else if (value instanceof Boolean) {
                cell.setCellValue((Boolean) value);
            } else if (value instanceof byte[]) {
                cell.setCellValue("[" + ((byte[]) value).length + " bytes]");
            } else {
                cell.setCellValue(value.toString());
            }
        }
    }

    @Override
    public void processingFinished() throws ReportProcessingException {
        try {
            workbook.write(outputStream);
            outputStream.flush();
        } catch (IOException e) {
            throw new ReportProcessingException("Failed to write the workbook", e);
        } finally {
            try {
                if (workbook instanceof SXSSFWorkbook) {
                    ((SXSSFWorkbook) workbook).dispose();
                }
                workbook.close();
            } catch (IOException e) {
                // nothing left to release
            }
        }
    }

    @Override
    public int getPageCount() {
        return workbook == null ? 0 : workbook.getNumberOfSheets();
    }
}
