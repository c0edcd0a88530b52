package com.calnelor.prd.service;

import com.calnelor.prd.engine.bean.PrptParams;

import java.util.List;
import java.util.Map;

/**
 * Splits and merges date ranges in report parameters.
 */
public interface ReportParamDateRangeHandlerService {

    /**
     * 合并参数时间
     *
     * @param params
     * @return
     */
    List<PrptParams> mergeRange(List<PrptParams> params);

    /**
     * 处理参数时间, 分割之
     *
     * @param reportVersionId
     * @param params
     */
    void splitRange(long reportVersionId, Map<String, Object> params);
}
