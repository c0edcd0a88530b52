/*
 * Passes reportParamDao.findParamsByReport through unchanged, giving callers the stored parameter
 * rows of one report version.
 */
package com.calnelor.prd.service.impl;

import com.calnelor.prd.dao.ReportParamDao;
import com.calnelor.prd.service.ReportParamService;
import com.calnelor.prd.vo.ReportParamManageInfoVo;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportParamServiceImpl implements ReportParamService {

    @Autowired
    private ReportParamDao reportParamDao;

    @Override
    public List<ReportParamManageInfoVo> findParamsByReport(long reportVersionId) {
        return reportParamDao.findParamsByReport(reportVersionId);
    }
}
