/*
 * Mapper for per-tenant report settings: filtering a list of report ids for a tenant, reading the
 * report version a tenant uses, and listing which tenants can see a report, with insert, upsert
 * and deletes by row id or by report id.
 */
package com.calnelor.prd.dao;

import com.calnelor.prd.dto.TenantCustomizationDto;
import com.calnelor.prd.vo.ReportVisualVo;
import com.calnelor.prd.vo.SelectVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface TenantCustomizationDao {

    List<String> filterHiddenReportIds(@Param("tenantCode") String tenantCode,
                                       @Param("reportIds") List<String> reportIds);

    /**
     * Returns Integer rather than int, so a tenant and report with no stored row can come back as
     * null.
     */
    Integer findReportVersionByTenantCodeAndReportId(@Param("tenantCode") String tenantCode, @Param("reportId") String reportId);

    void deleteByReportId(@Param("reportId") String reportId);

    void insertOne(TenantCustomizationDto tenantCustomizationDto);

    /**
     * 根据报表 id 查询可见租户列表
     * @param tenantCode
     * @param reportId
     * @return
     */
    List<ReportVisualVo> queryVisualList(@Param("tenantCode") String tenantCode, @Param("reportId") String reportId);

    void delete(@Param("id") long id);

    void upsert(TenantCustomizationDto tenantCustomizationDto);

    List<SelectVo> reportSelectList();
}
