/*
 * Mapper for the numbered versions of a report, looked up by report id and version number, with
 * the stored version row fetched by its long id through findBin.
 */
package com.calnelor.prd.dao;

import com.calnelor.prd.dto.ReportVersionDto;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface ReportVersionDao {

    void insertOne(ReportVersionDto reportVersionDto);

    Integer findLatestReportVersion(@Param("reportId") String reportId);

    void deleteByReportId(@Param("reportId") String reportId);

    long findIdByReportIdAndReportVersion(@Param("reportId") String reportId, @Param("reportVersion")Integer reportVersion);

    List<String> findIdsByReportId(@Param("reportId") String reportId);

    ReportVersionDto findBin(@Param("id") long id);
}
