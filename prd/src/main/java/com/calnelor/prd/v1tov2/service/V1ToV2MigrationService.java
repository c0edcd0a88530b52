package com.calnelor.prd.v1tov2.service;

/**
 * v1 数据迁移到 v2
 */
public interface V1ToV2MigrationService {

    /**
     * 同步数据源、报表、报表参数和租户定制信息
     */
    void sync();
}
