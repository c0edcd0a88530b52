/*
 * Writes the whole result as one HTML page that holds a single table with inline styles.
 * startDocument creates the page item through the content name generator and writes the head and
 * header row, printRow appends one table row per call, and endDocument closes the table and the
 * writer. Byte-array values whose leading bytes mark PNG, JPEG, GIF or BMP are written as separate
 * items in the data location and referenced by an img tag, with the URL supplied by the URL
 * rewriter. The expected call order is setContentWriter, then startDocument, any number of
 * printRow calls, then endDocument. The data writer and rewriter are optional; without them images
 * print as a size placeholder.
 */
package com.calnelor.prd.engine.export.html.printer;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.pentaho.reporting.engine.classic.core.modules.output.table.html.URLRewriter;
import org.pentaho.reporting.libraries.repository.ContentItem;
import org.pentaho.reporting.libraries.repository.ContentLocation;
import org.pentaho.reporting.libraries.repository.NameGenerator;
import org.pentaho.reporting.libraries.resourceloader.ResourceManager;

/**
 * 所有行输出到一个 html 表格(内联样式); 图片值(png/jpeg/gif/bmp 字节)写为数据文件并以 img 引用
 */
public class AllItemsHtmlPrinter implements HtmlPrinter {

    /**
     * These styles are repeated inline on every table, th and td element; the page has no style
     * block.
     */
    private static final String TABLE_STYLE = "border-collapse:collapse;font-family:sans-serif;font-size:12px";
    private static final String CELL_STYLE = "border:1px solid #999;padding:2px 6px";
    /**
     * Header cells reuse the cell border and padding and add a grey background and bold text.
     */
    private static final String HEADER_STYLE = CELL_STYLE + ";background:#e6e6e6;font-weight:bold";

    private ContentLocation contentLocation;
    private NameGenerator contentNameGenerator;
    private ContentLocation dataLocation;
    private NameGenerator dataNameGenerator;
    private URLRewriter urlRewriter;
    /**
     * The page item, kept so writeData can hand it to the URL rewriter as the document that refers
     * to the image.
     */
    private ContentItem contentItem;
    /**
     * Null before startDocument and after endDocument. endDocument relies on that null to make a
     * repeated call do nothing.
     */
    private Writer writer;

    public AllItemsHtmlPrinter(ResourceManager resourceManager) {
    }

    @Override
    public void setContentWriter(ContentLocation contentLocation, NameGenerator contentNameGenerator) {
        this.contentLocation = contentLocation;
        this.contentNameGenerator = contentNameGenerator;
    }

    @Override
    public void setDataWriter(ContentLocation dataLocation, NameGenerator dataNameGenerator) {
        this.dataLocation = dataLocation;
        this.dataNameGenerator = dataNameGenerator;
    }

    @Override
    public void setUrlRewriter(URLRewriter urlRewriter) {
        this.urlRewriter = urlRewriter;
    }

    @Override
    public void startDocument(String title, String[] columnNames) throws IOException {
        // The generator receives no name hint, only the mime type.
        String name = contentNameGenerator.generateName(null, "text/html");
        contentItem = contentLocation.createItem(name, "text/html");
        // UTF-8 matches the charset declared in the meta tag written next. The output is buffered,
        // so the page is only complete once endDocument closes this writer.
        writer = new BufferedWriter(new OutputStreamWriter(contentItem.getOutputStream(), StandardCharsets.UTF_8));
        writer.write("<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><title>");
        // A null title becomes an empty title element.
        writer.write(escape(title == null ? "" : title));
        writer.write("</title></head>\n<body>\n<table style=\"" + TABLE_STYLE + "\">\n<thead><tr>");
        for (String columnName : columnNames) {
            writer.write("<th style=\"" + HEADER_STYLE + "\">" + escape(columnName) + "</th>");
        }
        writer.write("</tr></thead>\n<tbody>\n");
    }

    @Override
    public void printRow(Object[] values) throws IOException {
        writer.write("<tr>");
        // Each value becomes one cell. The row length is not compared with the number of header
        // columns.
        for (Object value : values) {
            writer.write("<td style=\"" + CELL_STYLE + "\">");
            writer.write(format(value));
            writer.write("</td>");
        }
        writer.write("</tr>\n");
    }

    @Override
    public void endDocument() throws IOException {
        // Returns without writing anything if startDocument never ran or the document is already
        // closed.
        if (writer == null) {
            return;
        }
        writer.write("</tbody>\n</table>\n</body></html>\n");
        // Closing flushes the buffer and also closes the content item's output stream underneath
        // it.
        writer.close();
        writer = null;
    }

    private String format(Object value) throws IOException {
        if (value == null) {
            return "";
        }
        // Bytes that match no image signature print as a size placeholder such as [1024 bytes]. So
        // do image bytes when the data location, data name generator or rewriter is missing.
        if (value instanceof byte[]) {
            byte[] data = (byte[]) value;
            String mimeType = imageType(data);
            if (mimeType == null || dataLocation == null || dataNameGenerator == null || urlRewriter == null) {
                return "[" + data.length + " bytes]";
            }
            return "<img src=\"" + escape(writeData(data, mimeType)) + "\"/>";
        }
        // java.sql.Date is tested before its superclass java.util.Date. SQL dates therefore print
        // as yyyy-MM-dd, while other dates, timestamps included, also get the time.
        if (value instanceof java.sql.Date) {
            // A new formatter is created for each value and uses the JVM's default time zone.
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        }
        if (value instanceof BigDecimal) {
            // toPlainString avoids exponent notation, so a value of 1E+3 prints as 1000.
            return ((BigDecimal) value).toPlainString();
        }
        // Every other value is printed via String.valueOf and escaped. The date and decimal
        // branches above produce only digits and separators, so they are not escaped.
        return escape(String.valueOf(value));
    }

    /**
     * 数据文件写到数据位置, 返回引用它的 url
     */
    private String writeData(byte[] data, String mimeType) throws IOException {
        // Each image gets its own item, named from the hint picture and the detected mime type.
        String name = dataNameGenerator.generateName("picture", mimeType);
        ContentItem dataItem = dataLocation.createItem(name, mimeType);
        // The stream is closed before the URL is requested, so the item is fully written by the
        // time it is referenced.
        try (OutputStream out = dataItem.getOutputStream()) {
            out.write(data);
        }
        // The rewriter produces the URL the page uses to reach the data item. The caller escapes
        // it before putting it into the src attribute.
        return urlRewriter.rewrite(contentItem, dataItem);
    }

    /**
     * Looks only at the leading signature bytes. For example, a value longer than 8 bytes that
     * starts 0x89 'P' 'N' 'G' is PNG, 0xFF 0xD8 0xFF marks JPEG, GIF8 marks GIF and BM marks BMP.
     * Anything else yields null.
     */
    private static String imageType(byte[] data) {
        // & 0xff turns the signed byte into the range 0 to 255. Without it the byte 0x89 reads as
        // -119 and would never equal 0x89.
        if (data.length > 8 && (data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "image/png";
        }
        if (data.length > 3 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8 && (data[2] & 0xff) == 0xff) {
            return "image/jpeg";
        }
        if (data.length > 6 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F' && data[3] == '8') {
            return "image/gif";
        }
        if (data.length > 2 && data[0] == 'B' && data[1] == 'M') {
            return "image/bmp";
        }
        return null;
    }

    /**
     * Replaces the five characters that carry meaning in HTML text and attribute values, so cell
     * or title text cannot open or close a tag or end a quoted attribute early.
     */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '&':
                    sb.append("&amp;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\'':
                    sb.append("&#39;");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
