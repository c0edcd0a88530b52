/*
 * Runs a Pentaho report processor to completion, optionally attaching a progress listener first,
 * and closes the processor whether processing succeeds or throws.
 */
package com.calnelor.prd.engine.util;

import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.event.ReportProgressListener;
import org.pentaho.reporting.engine.classic.core.layout.output.AbstractReportProcessor;

/**
 * 执行报表处理器
 */
public final class PrptProcessUtil {

    private PrptProcessUtil() {
    }

    /**
     * 执行报表: 监听器收到开始、进度与结束事件(由处理器发出), 结束后关闭处理器
     *
     * @param listener 可为 null
     * @param processor
     * @throws ReportProcessingException
     */
    public static void doProcess(ReportProgressListener listener, AbstractReportProcessor processor)
            throws ReportProcessingException {
        // 重复注册不会重复通知(导出类可能已注册过)
        if (listener != null) {
            processor.addReportProgressListener(listener);
        }
        try {
            // The listener has to be registered before this call; events raised during processing
            // cannot reach a listener added afterwards.
            processor.processReport();
        } finally {
            // Close runs in finally, so the processor is released even when a
            // ReportProcessingException propagates.
            processor.close();
        }
    }
}
