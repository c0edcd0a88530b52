/*
 * Manages the current tenant's reports: creating, editing, uploading new template versions,
 * deleting, listing and ordering their parameters. Create and update first check the code, name
 * and resource code through ReportDao and only then write the report row; a failed check surfaces
 * as the IllegalArgumentException thrown by Spring's Assert. Creation also stores version
 * PrdConstants.REPORT_FIRST_VERSION through ReportVersionService. Template uploads are serialized
 * by a Redisson lock that is held until the surrounding transaction ends. Queries take the tenant
 * from the request user context, and saved parameter order is a 1-based sort that keeps required
 * parameters first.
 */
package com.calnelor.prd.service.impl;

import com.github.pagehelper.PageHelper;
import com.github.pagehelper.PageInfo;
import com.calnelor.bi.commons.integration.user.beans.UserInfo;
import com.calnelor.bi.commons.integration.user.utils.RequestUserContext;
import com.calnelor.bi.commons.jdk.util.UUIDUtil;
import com.calnelor.bi.commons.resourcecode.service.ResourceCodeService;
import com.calnelor.prd.beans.PageInfoList;
import com.calnelor.prd.dao.ReportDao;
import com.calnelor.prd.dao.ReportParamDao;
import com.calnelor.prd.dao.TenantCustomizationDao;
import com.calnelor.prd.dto.ReportParamDto;
import com.calnelor.prd.service.ReportManagerService;
import com.calnelor.prd.service.ReportVersionService;
import com.calnelor.prd.uilts.PrdConstants;
import com.calnelor.prd.uilts.RedisUtils;
import com.calnelor.prd.uilts.UserInfoUtil;
import com.calnelor.prd.view.params.PageParam;
import com.calnelor.prd.view.params.ReportAdminParam;
import com.calnelor.prd.view.params.ReportParamConfigSaveParam;
import com.calnelor.prd.vo.ReportParamManageInfoVo;
import com.calnelor.prd.vo.ReportVo;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.transaction.support.TransactionSynchronization;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.util.Assert;
import org.springframework.web.multipart.MultipartFile;

@Service
public class ReportManagerServiceImpl implements ReportManagerService {

    private static final Logger log = LoggerFactory.getLogger(ReportManagerServiceImpl.class);

    @Autowired
    private ReportDao reportDao;
    @Autowired
    private ReportVersionService reportVersionService;

    @Autowired
    private ReportParamDao reportParamDao;


    @Autowired
    private TenantCustomizationDao tenantCustomizationDao;


    @Autowired
    private ResourceCodeService resourceCodeService;


    @Autowired
    private RedissonClient redissonClient;


    @Override
    @Transactional
    public void createReport(ReportAdminParam reportAdminParam, MultipartFile multipartFile) {
        final UserInfo userInfo = RequestUserContext.get();
        // The code check runs only on create. Passing null as reportId marks a new report, so
        // validateResourceCodeUnique skips its shortcut for keeping an unchanged code.
        validateReportCodeUniqueInTenant(reportAdminParam.getCode(), userInfo.getTenantCode());
        validateReportNameUniqueInTenant(null, reportAdminParam.getName(), userInfo.getTenantCode());
        // This check also registers the resource code with ResourceCodeService, so it runs only
        // after the code and name checks have passed. The label is "报表-" followed by the report
        // name.
        validateResourceCodeUnique(null, reportAdminParam.getResourceCode(), "报表-" + reportAdminParam.getName());

        // The generated id ties the report row to the first version row that is inserted below
        // with the same number.
        final String reportId = UUIDUtil.gen();
        //插入报表信息表
        reportDao.insertOne(reportAdminParam.toDtoBuilder()
                .id(reportId)
                .currentVersion(PrdConstants.REPORT_FIRST_VERSION)
                .createTenant(userInfo.getTenantCode())
                .createPlatform(userInfo.getAuthSource().name())
                .creator(userInfo.getName())
                .createTime(new Date())
                .build());
        //插入报表版本
        reportVersionService.insertReportVersion(reportId, PrdConstants.REPORT_FIRST_VERSION, multipartFile);
    }

    /**
     * An existing report that keeps its current resource code returns at once, with no check and
     * no insert. Any other case needs resourceCodeExists to return null before the code is
     * registered.
     */
    private void validateResourceCodeUnique(String reportId, String resourceCode, String resourceCodeName) {
        if (StringUtils.isNotEmpty(reportId) && reportDao.findResourceCodeById(reportId).equals(resourceCode)) {
            return;
        }
        final Integer resourceCodeExists = reportDao.resourceCodeExists(reportId, resourceCode);
        Assert.isNull(resourceCodeExists, "此资源码(" + resourceCode + ")已存在,请重新输入");
        //不存在,则插入新的资源码
        resourceCodeService.insertResourceCode(resourceCode, resourceCodeName);
    }

    private void validateReportNameUniqueInTenant(String reportId, String reportName, String tenantCode) {
        // Any non-null result counts as a duplicate. reportId is null on create and the edited
        // report's id on update.
        final Integer reportNameExists = reportDao.reportNameExists(reportId, reportName, tenantCode);
        Assert.isNull(reportNameExists, "此报表名称重复(" + reportName + "),请重新输入");
    }

    private void validateReportCodeUniqueInTenant(String reportCode, String tenantCode) {
        final Integer tenantReportExists = reportDao.tenantReportExists(reportCode, tenantCode);
        Assert.isNull(tenantReportExists, "此报表代码(" + reportCode + ")已存在,请重新输入");
    }

    @Override
    @Transactional
    public void updateReport(ReportAdminParam reportAdminParam) {
        // Update re-checks the name and the resource code but not the report code. The DTO from
        // toDtoBuilder is passed to updateById with no tenant or version fields set here.
        validateReportNameUniqueInTenant(reportAdminParam.getId(), reportAdminParam.getName(),
                RequestUserContext.get().getTenantCode());
        validateResourceCodeUnique(reportAdminParam.getId(), reportAdminParam.getResourceCode(),
                "报表-" + reportAdminParam.getName());
        reportDao.updateById(reportAdminParam.toDtoBuilder().build());
    }

    @Override
    @Transactional
    public void updatePrpt(String reportId, MultipartFile multipartFile) {
        //加分布锁
        final RLock lock = redissonClient.getLock(RedisUtils.genRedisLockPath("reports", "upgrade"));
        // tryLock does not wait. If another upload holds the shared "reports/upgrade" lock, the
        // upload fails with a message. The lock covers all reports, not just this reportId.
        if (lock.tryLock()) {
            try {
                // The new number is one above the latest stored version, so a latest of 3 gives 4.
                // Because the lock is shared, two uploads cannot compute the same number.
                int currentVersion = reportVersionService.findLatestReportVersion(reportId) + 1;
                //#1 更新报表版本号
                reportDao.updateReportVersionById(reportId, currentVersion);
                //#2 新增新版本号报表的信息到数据库
                reportVersionService.insertReportVersion(reportId, currentVersion, multipartFile);

            } catch (final Exception e) {
                throw e;
            } finally {
                // Released when the transaction has ended (committed or rolled back), so the next
                // upload reads this version, and a failed insert still frees the lock.
                TransactionSynchronizationManager.registerSynchronization(new TransactionSynchronization() {
                    @Override
                    public void afterCompletion(int status) {
                        lock.unlock();
                    }
                });
            }
        } else {
            throw new RuntimeException("报表模板正在更新,请稍后再试");
        }
    }

    @Override
    public PageInfoList queryUserReports() {
        // Reports are visible only through the user's resource codes. With none, an empty result
        // is returned and no query runs.
        final List<String> resources = UserInfoUtil.getResources();
        if (CollectionUtils.isEmpty(resources)) {
            return PageInfoList.builder().datas(Collections.EMPTY_LIST).build();
        }


        final List<ReportVo> list = reportDao.queryUserReports(resources, UserInfoUtil.getTenantCode());
        if (CollectionUtils.isEmpty(list)) {
            return PageInfoList.builder().datas(Collections.EMPTY_LIST).build();
        }

        final List<String> allReportIds = list.stream().map(ReportVo::getId).collect(Collectors.toList());

        // Tenant hiding is applied after the resource query: any id returned by
        // filterHiddenReportIds is removed from the list. Only datas is set, because this list is
        // not paged.
        final List<String> hiddenReportIds = tenantCustomizationDao
                .filterHiddenReportIds(RequestUserContext.get().getTenantCode(), allReportIds);
        list.removeIf(x -> hiddenReportIds.contains(x.getId()));

        return PageInfoList.builder().datas(list).build();
    }

    @Override
    public PageInfoList queryManagerReports(PageParam pageParam) {
        // PageHelper.startPage applies to the next query on this thread, so the DAO call must
        // follow at once. PageInfo then reads the page number, the size and the total from the
        // returned list.
        PageHelper.startPage(pageParam.getPage(), pageParam.getPageSize());
        List<ReportVo> list = reportDao.queryManagerReports(UserInfoUtil.getTenantCode());
        PageInfo pageInfo = new PageInfo(list);
        return PageInfoList.builder().page(pageInfo.getPageNum()).pageSize(pageInfo.getPageSize())
                .count(pageInfo.getTotal()).datas(pageInfo.getList()).build();
    }


    @Override
    @Transactional
    public void deleteReport(String reportId) {
        //#0 查询本次报表的所有版本id
        final List<String> reportVersionIds = reportVersionService.findIdsByReportId(reportId);
        //#1 删除报表的主信息
        reportDao.deleteById(reportId);
        //#2 删除报表版本的主信息
        reportVersionService.deleteByReportId(reportId);
        //#3 删除报表参数配置
        reportParamDao.deleteInReportVersionIds(reportVersionIds);
        //#4 删除报表租户自定义
        tenantCustomizationDao.deleteByReportId(reportId);
    }


    @Override
    public List<ReportParamManageInfoVo> findParamsByReportId(String reportId) {
        // Parameters belong to the version this tenant has customized, or to the first version
        // when the tenant has none.
        final long reportVersionId = getTenantReportVersionId(reportId);
        reportParamDao.countByReportVersionId(reportVersionId);
        return reportParamDao.findByReportVersionId(reportVersionId);
    }

    /**
     * 获取当前租户的报表版本id
     */
    private long getTenantReportVersionId(String reportId) {
        // A null result means the tenant has no customization for this report, so
        // REPORT_FIRST_VERSION is used. A tenant set to version 3 gets the id of version 3.
        Integer reportVersion = tenantCustomizationDao.findReportVersionByTenantCodeAndReportId(UserInfoUtil.getTenantCode(), reportId);
        if (reportVersion == null) {
            reportVersion = PrdConstants.REPORT_FIRST_VERSION;
        }
        return reportVersionService.findIdByReportIdAndReportVersion(reportId, reportVersion);
    }

    @Override
    @Transactional
    public void saveParams(List<ReportParamConfigSaveParam> params) {
        if (CollectionUtils.isEmpty(params)) {
            return;
        }
        // The whole list is checked before any update, so a rejected order writes nothing.
        checkParams(params);
        // Sort is 1-based and follows list order, so the third entry gets sort 3. Only onTop and
        // sort are changed.
        int currSort = 1;

        for (final ReportParamConfigSaveParam param : params) {
            reportParamDao.updateById(ReportParamDto.builder()
                    .id(param.getId())
                    .onTop(param.isOnTop())
                    .sort(currSort).build());
            currSort++;
        }
    }


    /**
     * Rule: every required (strictValueCheck) parameter must come before all non-required ones.
     * For example, [required, optional, required] is rejected, and so is an id that findInIds does
     * not find.
     */
    private void checkParams(List<ReportParamConfigSaveParam> params) {
        final List<String> paramIds = params.stream().map(ReportParamConfigSaveParam::getId).collect(Collectors.toList());
        final List<ReportParamManageInfoVo> paramManageInfoVos = reportParamDao.findInIds(paramIds);
        // Collectors.toMap throws IllegalStateException if findInIds returns the same id twice.
        final Map<String, ReportParamManageInfoVo> paramManageInfoVoMap = paramManageInfoVos.stream().collect(Collectors.toMap(ReportParamManageInfoVo::getId, o -> o));

        // Starting at true lets the first parameter be either required or optional.
        boolean lastParamStrictValueCheck = true;
        for (final ReportParamConfigSaveParam param : params) {
            final ReportParamManageInfoVo manageInfoVo = paramManageInfoVoMap.get(param.getId());
            Assert.notNull(manageInfoVo, "参数不存在(" + param.getId() + ")");
            final boolean strictValueCheck = manageInfoVo.isStrictValueCheck();
            if (!lastParamStrictValueCheck && strictValueCheck) {
                throw new RuntimeException("不允许必填参数的排序在不必填参数之后");
            }
            lastParamStrictValueCheck = strictValueCheck;
        }
    }
}
