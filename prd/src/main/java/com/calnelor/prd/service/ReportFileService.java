package com.calnelor.prd.service;

import com.calnelor.prd.engine.bean.PrptType;

import java.io.IOException;
import java.util.zip.DataFormatException;

/**
 * Paths for generated exports and for local copies of report templates.
 */
public interface ReportFileService {
    /**
     * 报表文件存放路径
     *
     * @return
     */
    String queryResultRootPath();

    /**
     * 生成导出文件路径
     *
     * @param prptType
     * @return
     */
    String genResultFilePath(PrptType prptType);


    /**
     * 从数据库中拉取模板, 存为本地文件
     *
     * @param reportVersionId
     * @return 本地模板路径
     * @throws IOException
     * @throws DataFormatException
     */
    String pullPrpt(long reportVersionId) throws IOException, DataFormatException;
}
