package com.calnelor.prd.engine.db;

import com.calnelor.prd.engine.bean.PrptDbDetail;

import javax.sql.DataSource;

/**
 * 提供数据源隔离层服务,初始化时设定一个委托对象,便于在不改变引擎侧情况下改变数据源获取的方式.
 *
 */
public interface PrptDbService {

    /**
     * 设置PrptDbService实现对象.
     *
     * @param dbService
     */
    void setDbService(PrptDbService dbService);

    /**
     * 根据数据源名称获取DataSources.
     *
     * @param dsName
     * @return
     */
    DataSource getSource(String dsName);

    /**
     * 根据数据源名称获取数据源信息.
     *
     * @param dsName
     * @return
     */
    PrptDbDetail getDetail(String dsName);
}
