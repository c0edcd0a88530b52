package com.calnelor.prd.dao;

import com.calnelor.bi.commons.integration.platform.AuthSource;
import com.calnelor.prd.dto.DataBaseDto;
import com.calnelor.prd.engine.bean.PrptDbDetail;
import com.calnelor.prd.vo.DataBaseTypeVo;
import com.calnelor.prd.vo.DataBaseVo;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 数据源管理
 */
public interface DatabaseDao {

    /**
     * 创建数据源
     *
     * @param dataBaseDto
     */
    void createDataBase(DataBaseDto dataBaseDto);

    /**
     * 更新数据源
     *
     * @param dataBaseDto
     * @return
     */
    int updateDataBase(DataBaseDto dataBaseDto);

    /**
     * 删除数据源
     *
     * @param databaseId
     * @return
     */
    int deleteDataBase(@Param("databaseId") String databaseId);

    /**
     * 所有数据库类型
     *
     * @return
     */
    List<DataBaseTypeVo> getAllDataBaseType();

    /**
     * 获取数据库详情
     *
     * @param name
     * @return
     */
    PrptDbDetail getDataBaseDetailByName(@Param("name") String name);

    /**
     * Same detail lookup as getDataBaseDetailByName, but by id.
     */
    PrptDbDetail getDataBaseDetailById(@Param("id") String id);

    /**
     * 获取数据库列表
     *
     * @param name
     * @param authSource
     * @return
     */
    List<DataBaseVo> getAllDataBase(@Param("name") String name, @Param("authSource") AuthSource authSource, @Param("tenantCode") String tenantCode);

    /**
     * 是否存在
     *
     * @param databaseId 可选,没有传null
     * @param name
     * @return
     */
    int hasDataBaseExists(@Param("databaseId") String databaseId, @Param("name") String name);
}
