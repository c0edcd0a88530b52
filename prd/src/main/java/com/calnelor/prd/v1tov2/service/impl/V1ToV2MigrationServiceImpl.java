package com.calnelor.prd.v1tov2.service.impl;

import com.calnelor.prd.dao.ReportDao;
import com.calnelor.prd.dao.ReportParamDao;
import com.calnelor.prd.dao.ReportVersionDao;
import com.calnelor.prd.dao.TenantCustomizationDao;
import com.calnelor.prd.dto.ReportDto;
import com.calnelor.prd.dto.ReportParamDto;
import com.calnelor.prd.dto.ReportVersionDto;
import com.calnelor.prd.dto.TenantCustomizationDto;
import com.calnelor.prd.uilts.PrdConstants;
import com.calnelor.prd.uilts.ReportFileUtils;
import com.calnelor.prd.v1tov2.dao.V1ToV2MigrationDao;
import com.calnelor.prd.v1tov2.entities.ReportParamV1Entity;
import com.calnelor.prd.v1tov2.entities.ReportV1Entity;
import com.calnelor.prd.v1tov2.entities.ReportVersionV2Entity;
import com.calnelor.prd.v1tov2.entities.TenantFileV1Entity;
import com.calnelor.prd.v1tov2.entities.TenantVisualizationV1Entity;
import com.calnelor.prd.v1tov2.service.V1ToV2MigrationService;

import java.io.FileInputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class V1ToV2MigrationServiceImpl implements V1ToV2MigrationService {

    private static final Logger log = LoggerFactory.getLogger(V1ToV2MigrationServiceImpl.class);

    @Autowired
    private V1ToV2MigrationDao v1ToV2MigrationDao;

    @Autowired
    private ReportDao reportDao;

    @Autowired
    private ReportVersionDao reportVersionDao;

    @Autowired
    private ReportParamDao reportParamDao;

    @Autowired
    private TenantCustomizationDao tenantCustomizationDao;

    /**
     * The order matters. Parameters look up the version rows that syncReports writes, so reports
     * must come first. Any exception rolls back all four steps together.
     */
    @Override
    @Transactional
    public void sync() {

        //同步数据库信息
        syncDatabaseInfo();
        //同步报表信息
        syncReports();
        //同步报表参数
        syncReportParams();
        //同步租户定制信息
        syncTenantCustomizations();

    }

    /**
     * Each table is cleared before it is copied, so running sync again replaces rows instead of
     * duplicating them.
     */
    private void syncDatabaseInfo(){
        //清空相关表并重新同步
        v1ToV2MigrationDao.deleteAllDatabases();
        v1ToV2MigrationDao.syncDatabase();
        v1ToV2MigrationDao.deleteAllDatabaseTypes();
        v1ToV2MigrationDao.syncDatabaseType();
    }

    private void syncReports(){
        //获取所有v1版报表
        Map<String, ReportV1Entity> reportCodeMap = v1ToV2MigrationDao.findAllReports()
                .stream().collect(Collectors.toMap(ReportV1Entity::getCode, x -> x));
        //获取所有v1版租户文件信息
        List<TenantFileV1Entity> tenantFiles = v1ToV2MigrationDao.findAllTenantFiles();
        // Attaches every v1 tenant file to its report by code. Files whose code matches no report
        // are dropped.
        tenantFiles.forEach(x->{
            ReportV1Entity reportV1Entity = reportCodeMap.get(x.getReportCode());
            if (reportV1Entity == null) {
                return;
            }
            // Guards against a null list; a report with no files keeps an empty list.
            if (reportV1Entity.getTenantFileList()==null){
                reportV1Entity.setTenantFileList(Lists.newArrayList());
            }
            reportV1Entity.getTenantFileList().add(x);
        });
        //逐个迁移报表及其文件
        reportCodeMap.values().forEach(reportV1->{
            //数据清空
            v1ToV2MigrationDao.deleteReportById(reportV1.getId());
            // The old report and all its versions are removed first, so a rerun rebuilds the
            // version numbers from the start.
            v1ToV2MigrationDao.deleteReportVersionsByReportId(reportV1.getId());
            // currentVersion below is the number of files, so a report without files is inserted
            // with 0 and gets no version rows.
            String reportId = reportV1.getId();
            //洗报表数据
            ReportDto reportDto = ReportDto.builder()
                    .id(reportId)
                    .code(reportV1.getCode())
                    .name(reportV1.getName())
                    .currentVersion(reportV1.getTenantFileList().size())
                    .resourceCode(reportV1.getResourceCode())
                    .pageable(reportV1.isPageable())
                    .order(reportV1.getOrder())
                    .autoQuery(reportV1.isAutoQuery())
                    .createTenant(reportV1.getBelongTenant())
                    .createPlatform(reportV1.getBelongPlatform())
                    .creator("BI")
                    .build();
            reportDao.insertOne(reportDto);
            //洗文件流
            int version = PrdConstants.REPORT_FIRST_VERSION;
            // Versions follow the list order, counting up from REPORT_FIRST_VERSION. With three
            // files they are FIRST, FIRST+1 and FIRST+2, and currentVersion is 3.
            for (TenantFileV1Entity tenantFileV1 : reportV1.getTenantFileList()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(tenantFileV1.getFilePath());
                    byte[] bytes = ReportFileUtils.toCompressedBytes(fileInputStream);
                    ReportVersionDto reportVersionDto = ReportVersionDto.builder()
                            .reportId(reportId)
                            .version(version)
                            .reportBin(bytes)
                            .creator("BI")
                            .build();
                    reportVersionDao.insertOne(reportVersionDto);
                } catch (Exception e) {
                    log.error("同步报表失败:reportId={}", reportId,e);
                    // A single unreadable file aborts the whole sync. Because this is a runtime
                    // exception, the surrounding transaction rolls back.
                    throw new IllegalStateException("同步报表失败:reportId=" + reportId, e);
                } finally {
                    // Closes the stream on both success and failure. It is still null here when
                    // opening the file failed.
                    IOUtils.closeQuietly(fileInputStream);
                }
                version ++;

            }

        });
    }

    private void syncReportParams(){
        //获取报表id与版本id的映射
        Map<String, Long> reportIdToVersionIdMap = v1ToV2MigrationDao.findAllReportVersions()
                .stream().collect(Collectors.toMap(ReportVersionV2Entity::getReportId, ReportVersionV2Entity::getId));
        v1ToV2MigrationDao.findAllReportParams().forEach(reportParam->{
            // Skips parameters whose report has no v2 version row.
            if (!reportIdToVersionIdMap.containsKey(reportParam.getReportId())){
                return;
            }
            // The parameter is deleted by id before it is inserted, so a rerun replaces it.
            v1ToV2MigrationDao.deleteReportParamsById(reportParam.getIdParam());
            // createTime is the migration time, while updateTime keeps the v1 value.
            ReportParamDto reportParamDto = ReportParamDto.builder()
                    .id(reportParam.getIdParam())
                    .name(reportParam.getName())
                    .label(reportParam.getLabel())
                    .strictValueCheck(reportParam.isStrictValueCheck())
                    .onTop(reportParam.isOnTop())
                    .sort(reportParam.getSort())
                    .asRange(reportParam.isAsRange())
                    .createTime(new Date())
                    .updateTime(reportParam.getUpdateTime())
                    .reportVersionId(reportIdToVersionIdMap.get(reportParam.getReportId()))
                    .build();
            reportParamDao.insertOne(reportParamDto);

        });
    }

    private void syncTenantCustomizations(){
        List<TenantVisualizationV1Entity> v1List = v1ToV2MigrationDao.findAllTenantVisuals();

        v1List.forEach(x->{
            // A customization without a report id cannot be linked, so it is skipped.
            if (StringUtils.isEmpty(x.getReportId())){
                return;
            }
            // The customization is deleted by report and tenant before it is inserted, so a rerun
            // replaces it.
            v1ToV2MigrationDao.deleteTenantCustomizationByReportIdAndTenantCode(x.getReportId(), x.getTenantCode());

            // Every migrated customization points at REPORT_FIRST_VERSION and is marked as
            // modified by "BI".
            tenantCustomizationDao.insertOne(TenantCustomizationDto.builder()
                    .reportId(x.getReportId())
                    .reportVersion(PrdConstants.REPORT_FIRST_VERSION)
                    .modifier("BI")
                    .visual(x.isVisual())
                    .tenantCode(x.getTenantCode())
                    .tenantName(x.getTenantName())
                    .updateTime(new Date())
                    .build());
        });
    }
}
