/*
 * Row model of a saved data source: its connection settings, whether the connection test passed at
 * save time, and the owning platform and tenant that scope it.
 */
package com.calnelor.prd.dto;

import com.calnelor.bi.commons.integration.platform.AuthSource;

import lombok.Data;

/**
 * 数据源配置, 对应表 prd_database
 */
@Data
public class DataBaseDto {
    private String id;
    // 数据源名称
    private String name;
    // 数据库类型id
    private int idDataBaseType;
    private String hostName;
    private int port;
    private String databaseName;
    private String username;
    private String password;
    // 保存时连接测试是否通过
    private boolean available;
    // 所属平台
    private AuthSource belongPlatform;
    // 所属租户
    private String belongTenant;
}
