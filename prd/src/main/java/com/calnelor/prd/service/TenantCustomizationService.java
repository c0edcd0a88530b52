/*
 * Contract for per-tenant report visibility settings: a report's version id lookup, a paged
 * settings query, update and delete by id, and report options for selection.
 */
package com.calnelor.prd.service;

import com.calnelor.prd.beans.PageInfoList;
import com.calnelor.prd.view.params.ReportTenantConfigQueryParam;
import com.calnelor.prd.view.params.ReportVisualParam;
import com.calnelor.prd.vo.SelectVo;

import java.util.List;

public interface TenantCustomizationService {

    long findReportVersionId(String reportId);

    PageInfoList queryTenantVisualList(ReportTenantConfigQueryParam queryParam);

    Boolean update(ReportVisualParam reportVisualParam);

    Boolean delete(long id);

    List<SelectVo> selectReportList();
}
