/*
 * Declares the database operations for the v1-to-v2 migration, bound through MyBatis: clearing and
 * copying database and database-type records, listing all v1 reports, tenant files, parameters and
 * tenant visualizations plus v2 report versions, and deleting reports, versions, parameters or
 * tenant customizations by key.
 */
package com.calnelor.prd.v1tov2.dao;

import com.calnelor.prd.v1tov2.entities.ReportParamV1Entity;
import com.calnelor.prd.v1tov2.entities.ReportV1Entity;
import com.calnelor.prd.v1tov2.entities.ReportVersionV2Entity;
import com.calnelor.prd.v1tov2.entities.TenantFileV1Entity;
import com.calnelor.prd.v1tov2.entities.TenantVisualizationV1Entity;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface V1ToV2MigrationDao {

    void deleteAllDatabases();

    void deleteAllDatabaseTypes();

    void syncDatabase();

    void syncDatabaseType();

    void deleteReportById(@Param("reportId") String reportId);

    void deleteReportVersionsByReportId(@Param("reportId") String reportId);

    List<ReportV1Entity> findAllReports();

    List<TenantFileV1Entity> findAllTenantFiles();

    void deleteReportParamsById(@Param("id") String id);

    List<ReportParamV1Entity> findAllReportParams();

    List<ReportVersionV2Entity> findAllReportVersions();

    void deleteTenantCustomizationByReportIdAndTenantCode(@Param("reportId") String reportId, @Param("tenantCode") String tenantCode);

    List<TenantVisualizationV1Entity> findAllTenantVisuals();

}
