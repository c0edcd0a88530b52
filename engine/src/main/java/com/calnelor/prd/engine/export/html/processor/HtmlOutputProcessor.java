/*
 * Output processor that passes its rows to an HtmlPrinter, which has to be set through setPrinter
 * before processing starts.
 */
package com.calnelor.prd.engine.export.html.processor;

import com.calnelor.prd.engine.export.html.printer.HtmlPrinter;

import org.pentaho.reporting.engine.classic.core.layout.output.OutputProcessor;

/**
 * 通过 HtmlPrinter 输出 html 的输出处理器
 */
public interface HtmlOutputProcessor extends OutputProcessor {

    void setPrinter(HtmlPrinter printer);
}
