package com.calnelor.prd.dao;

import com.calnelor.prd.dto.ReportDto;
import com.calnelor.prd.vo.ReportQueryVo;
import com.calnelor.prd.vo.ReportVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * Report table access; the exists-style methods return counts used as existence checks.
 */
public interface ReportDao {

    /**
     * root 账号根据id来查找resourceCode
     * @param id
     * @return
     */
    String findResourceCodeById(@Param("id") String id);

    /**
     * 根据resourceCode判断报表是否存在
     * @param id 更新的时候有值，为了过滤自己
     * @param resourceCode 
     * @return
     */
    Integer resourceCodeExists(@Param("id") String id, @Param("resourceCode") String resourceCode);

    /**
     * 报表编号在租户下是否存在
     * @param reportCode
     * @param tenantCode
     * @return
     */
    Integer tenantReportExists(@Param("reportCode") String reportCode,
                            @Param("tenantCode") String tenantCode);

    /**
     * 根据reportName判断是否存在
     * @param id
     * @param name
     * @param tenantCode
     * @return
     */
    Integer reportNameExists(@Param("id") String id,
                            @Param("name") String name,
                            @Param("tenantCode") String tenantCode);

    /**
     * 插入一条
     * @param reportDto
     */
    void insertOne(ReportDto reportDto);


    /**
     * 根据id更新
     * @param reportDto
     */
    void updateById(ReportDto reportDto);

    /**
     * 根据tenant_code查找，在resource_code在里面（非枚举，只有一个租户符合，或没有）
     * @param resources
     * @param tenantCode
     * @return
     */
    List<ReportVo> queryUserReports(@Param("resources") List<String> resources,
                            @Param("tenantCode") String tenantCode);

    /**
     * 管理员根据tenant_code查找
     * @param tenantCode
     * @return
     */
    List<ReportVo> queryManagerReports(@Param("tenantCode") String tenantCode);

    /**
     * 根据主键 id 删除 report
     * @param id
     */
    void deleteById(@Param("id") String id);

    /**
     * 根据主键 id 更新 currentVersion
     * @param id
     * @param currentVersion
     */
    void updateReportVersionById(@Param("id") String id,
                                 @Param("currentVersion") int currentVersion);

    /**
     * 根据 id 查询指定报表信息
     * @param id
     * @return
     */
    ReportQueryVo findById(@Param("id") String id);

    /**
     * 判断 id 对应的记录是否存在
     * @param id
     * @return
     */
    Integer exists(@Param("id") String id);

    /**
     * Looks up a report id by its code.
     */
    String findIdByCode(@Param("code") String code);
}
