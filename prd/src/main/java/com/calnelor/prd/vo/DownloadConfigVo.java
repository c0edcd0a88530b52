package com.calnelor.prd.vo;

import lombok.Builder;
import lombok.Data;

/**
 * 下载设置
 *
 */
@Data
@Builder(toBuilder = true)
public class DownloadConfigVo {
    /**
     * 行数限制
     */
    private int limitNum;

    /**
     * 是否开启异步导出excel
     * true： 异步
     * false： 同步
     */
    private boolean excelOn;
}
