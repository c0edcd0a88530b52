/*
 * Mapper for report parameters grouped by the numeric id of a report version: counts, lists,
 * inserts, updates and deletes them per version, one at a time or in batches.
 */
package com.calnelor.prd.dao;

import com.calnelor.prd.dto.ReportParamDto;
import com.calnelor.prd.vo.ReportParamManageInfoVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ReportParamDao {

    int countByReportVersionId(@Param("reportVersionId") long reportVersionId);

    List<ReportParamManageInfoVo> findByReportVersionId(@Param("reportVersionId") long reportVersionId);

    void updateById(ReportParamDto reportParamDto);

    List<ReportParamManageInfoVo> findInIds(@Param("ids") List<String> ids);

    void insertOne(ReportParamDto reportParamDto);

    void deleteInReportVersionIds(List<String> reportVersionIds);

    /**
     * 根据报表版本的 id 获取参数列表
     * @param reportVersionId
     * @return
     */
    List<ReportParamManageInfoVo> findParamsByReport(@Param("reportVersionId") long reportVersionId);

    /**
     * 根据 reportVersionId 删除对应的参数
     * @param reportVersionId
     */
    void deleteReportParamsByReport(@Param("reportVersionId") long reportVersionId);

    /**
     * Inserts a whole list in one call, where insertOne adds a single parameter.
     */
    void addConfigParams(List<ReportParamDto> reportParams);
}
