/*
 * Contract for looking up the managed parameter information of a report by version id.
 */
package com.calnelor.prd.service;

import com.calnelor.prd.vo.ReportParamManageInfoVo;

import java.util.List;

public interface ReportParamService {
    /**
     * 根据报表id查询参数信息
     *
     * @param reportVersionId 版本id
     * @return
     */
    List<ReportParamManageInfoVo> findParamsByReport(long reportVersionId);
}
