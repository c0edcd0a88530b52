/*
 * Reads and edits per-tenant report settings: which version of a report a tenant sees and whether
 * that report is visible. findReportVersionId combines the tenant setting with
 * ReportVersionService, taking the tenant code from the current request user. The edit methods
 * catch exceptions and report success as a Boolean.
 */
package com.calnelor.prd.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.calnelor.bi.commons.integration.user.utils.RequestUserContext;
import com.calnelor.prd.beans.PageInfoList;
import com.calnelor.prd.dao.TenantCustomizationDao;
import com.calnelor.prd.dto.TenantCustomizationDto;
import com.calnelor.prd.service.ReportVersionService;
import com.calnelor.prd.service.TenantCustomizationService;
import com.calnelor.prd.uilts.UserInfoUtil;
import com.calnelor.prd.view.params.ReportTenantConfigQueryParam;
import com.calnelor.prd.view.params.ReportVisualParam;
import com.calnelor.prd.vo.ReportVisualVo;
import com.calnelor.prd.vo.SelectVo;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TenantCustomizationServiceImpl implements TenantCustomizationService {

    @Autowired
    TenantCustomizationDao tenantCustomizationDao;
    @Autowired
    private ReportVersionService reportVersionService;

    @Override
    public long findReportVersionId(String reportId) {
        // The tenant row's version may be null when the tenant has no setting.
        // findCurrentVersionId then falls back to the latest version, as it does for values of 0
        // or less.
        Integer reportVersion = tenantCustomizationDao.findReportVersionByTenantCodeAndReportId(RequestUserContext.get().getTenantCode(), reportId);
        return reportVersionService.findCurrentVersionId(reportId, reportVersion);
    }

    @Override
    public PageInfoList queryTenantVisualList(ReportTenantConfigQueryParam reportTenantConfigQueryParam) {
        // PageHelper.startPage applies only to the next query on this thread, so it must stay
        // directly before queryVisualList.
        PageHelper.startPage(reportTenantConfigQueryParam.getPage(), reportTenantConfigQueryParam.getPageSize());
        List<ReportVisualVo> list = tenantCustomizationDao.queryVisualList(reportTenantConfigQueryParam.getTenantCode(),
            reportTenantConfigQueryParam.getReportCode());
        // PageInfo reads the page number, page size and total count from the paged result list.
        PageInfo pageInfo = new PageInfo(list);
        PageInfoList pageInfoList = new PageInfoList();
        pageInfoList.setPage(pageInfo.getPageNum());
        pageInfoList.setPageSize(pageInfo.getPageSize());
        pageInfoList.setCount(pageInfo.getTotal());
        pageInfoList.setDatas(pageInfo.getList());
        return pageInfoList;
    }

    @Override
    public Boolean update(ReportVisualParam param) {
        try{
            // The report code from the parameter is stored as reportId. The modifier and update
            // time are set here on every call.
            TenantCustomizationDto dto = TenantCustomizationDto.builder()
                .tenantCode(param.getTenantCode())
                .tenantName(param.getTenantName())
                .reportId(param.getReportCode())
                .visual(param.isVisual())
                .reportVersion(param.getVersion())
                .modifier(UserInfoUtil.getOpsUser())
                .updateTime(new Date()).build();
            // Any failure, including one while building the dto, prints its stack trace and
            // returns false.
            tenantCustomizationDao.upsert(dto);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public Boolean delete(long id) {
        try{
            // Any failure is printed and turned into false rather than thrown.
            tenantCustomizationDao.delete(id);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public List<SelectVo> selectReportList() {
        return tenantCustomizationDao.reportSelectList();
    }
}
