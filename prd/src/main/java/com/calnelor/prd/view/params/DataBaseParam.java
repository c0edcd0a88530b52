/*
 * Request body for creating, updating or testing a data source; idDataBaseType picks one of the
 * three listed database kinds by code.
 */
package com.calnelor.prd.view.params;

import lombok.Data;

/**
 * 数据源新建、修改、测试的请求参数; id 只在修改时有值
 */
@Data
public class DataBaseParam {
    private String id;
    private String name;
    // 数据库类型id: 1 MySQL, 2 PostgreSQL, 3 Greenplum
    private int idDataBaseType;
    private String hostName;
    private int port;
    private String databaseName;
    private String username;
    private String password;
}
