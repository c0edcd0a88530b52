/*
 * Rebuilds the stored parameter rows of a report version from the parameters read out of its
 * template. initParamsManageInfo acts only when the version has no rows. It loads the parameters
 * through ReportQueryService, puts the required ones first, then lets any names from
 * findParamsByReport lead the order, and hands the result to saveParams, which replaces the
 * version's rows.
 */
package com.calnelor.prd.service.impl;

import com.google.common.collect.Lists;
import com.calnelor.bi.commons.jdk.util.UUIDUtil;
import com.calnelor.prd.dao.ReportParamDao;
import com.calnelor.prd.dto.ReportParamDto;
import com.calnelor.prd.engine.bean.PrptParams;
import com.calnelor.prd.service.ReportParamManageService;
import com.calnelor.prd.service.ReportQueryService;
import com.calnelor.prd.vo.ReportParamManageInfoVo;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.zip.DataFormatException;

import org.apache.commons.collections.CollectionUtils;
import org.pentaho.reporting.engine.classic.core.ReportProcessingException;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.libraries.resourceloader.ResourceException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportParamManageServiceImpl implements ReportParamManageService {

    private static final Logger log = LoggerFactory.getLogger(ReportParamManageServiceImpl.class);

    @Autowired
    private ReportParamDao reportParamDao;

    @Autowired
    private ReportQueryService reportQueryService;


    @Override
    public void initParamsManageInfo(long reportVersionId)
            throws ResourceException, ReportProcessingException, BeanException, IOException, DataFormatException {
        final int paramsCount = reportParamDao.countByReportVersionId(reportVersionId);
        if (paramsCount > 0) {
            return;
        }
        log.info("未发现该报表有参数reportVersionId={}, 开始同步", reportVersionId);
        final List<PrptParams> params = reportQueryService.getParams(reportVersionId);
        if (CollectionUtils.isEmpty(params)) {
            log.info("该报表无参数reportVersionId={}", reportVersionId);
            return;
        }

        // List.sort is stable and reverseOrder puts true first, so required parameters move ahead
        // and keep their template order within each group.
        params.sort(Comparator.comparing(PrptParams::isStrictValueCheck, Comparator.reverseOrder()));

        // Collectors.toMap throws IllegalStateException if two template parameters share a name.
        final Map<String, PrptParams> paramMap = params.stream()
                .collect(Collectors.toMap(PrptParams::getName, x -> x));

        //老的参数信息(如果有的话,按照老的排序组织新的参数),使用中间list进行新老参数的顺序合并,新的参数始终在老的参数后面
        final List<PrptParams> sortedParams = Lists.newArrayList();

        // Names from the stored rows set the first part of the order, and names missing from the
        // template are dropped. New names follow in the order set above, so stored [b, a] and
        // template [a, b, c] give [b, a, c].
        final List<ReportParamManageInfoVo> oldParamInfo = reportParamDao.findParamsByReport(reportVersionId);
        oldParamInfo.forEach(x -> {
            if (paramMap.containsKey(x.getName())) {
                sortedParams.add(paramMap.get(x.getName()));
            }
        });
        params.removeAll(sortedParams);
        sortedParams.addAll(params);
        saveParams(reportVersionId, sortedParams);
        log.info("成功同步报表(reportVersionId={})参数", reportVersionId);
    }


    /**
     * Each row gets a fresh id, a 1-based sort and onTop equal to its required flag. The version's
     * old rows are deleted before the new list is added.
     */
    private void saveParams(Long reportVersionId, List<PrptParams> params) {
        final List<ReportParamDto> reportParams = Lists.newArrayList();
        // A mutable counter is needed because the lambda cannot reassign a local int.
        final AtomicInteger currSort = new AtomicInteger(1);
        params.forEach(x -> {
            final ReportParamDto reportParam = ReportParamDto.builder()
                    .id(UUIDUtil.gen())
                    .name(x.getName())
                    .label(x.getLabel())
                    .strictValueCheck(x.isStrictValueCheck())
                    .onTop(x.isStrictValueCheck())
                    .sort(currSort.getAndIncrement())
                    .asRange(x.isAsRange())
                    .reportVersionId(reportVersionId)
                    .build();
            reportParams.add(reportParam);
        });
        reportParamDao.deleteReportParamsByReport(reportVersionId);
        reportParamDao.addConfigParams(reportParams);
    }
}
