/*
 * Mapper for report download records, which are inserted, have their progress updated, are listed
 * by user id, and are cleared by a call that takes no filter.
 */
package com.calnelor.prd.dao;

import com.calnelor.prd.dto.AsyncReportDownDto;
import com.calnelor.prd.vo.ReportDownloadVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ReportDownloadDao {

    void insert(AsyncReportDownDto asyncReportDownDto);

    List<ReportDownloadVo> findDownloadsByUser(@Param("userId") String userId);

    void clear();

    void updateProgress(AsyncReportDownDto downloadDto);
}
