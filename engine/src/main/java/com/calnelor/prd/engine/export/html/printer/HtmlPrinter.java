/*
 * Defines the calls an HTML writer receives. Three setters fix where the page and its data items
 * go and how the page refers to data items. Then startDocument, one printRow per data row and
 * endDocument produce the page.
 */
package com.calnelor.prd.engine.export.html.printer;

import java.io.IOException;

import org.pentaho.reporting.engine.classic.core.modules.output.table.html.URLRewriter;
import org.pentaho.reporting.libraries.repository.ContentLocation;
import org.pentaho.reporting.libraries.repository.NameGenerator;

/**
 * html 输出: 文档写到内容位置, 数据文件(图片等)写到数据位置, 文档中通过 URLRewriter 引用数据文件
 */
public interface HtmlPrinter {

    void setContentWriter(ContentLocation contentLocation, NameGenerator contentNameGenerator);

    void setDataWriter(ContentLocation dataLocation, NameGenerator dataNameGenerator);

    void setUrlRewriter(URLRewriter urlRewriter);

    /**
     * 开始文档, 表头为列名
     */
    void startDocument(String title, String[] columnNames) throws IOException;

    /**
     * Called once per data row, after startDocument and before endDocument.
     */
    void printRow(Object[] values) throws IOException;

    void endDocument() throws IOException;
}
