/*
 * List view of a data source. Compared with the stored row, it adds the type's display name and
 * update time and leaves out the password.
 */
package com.calnelor.prd.vo;

import java.util.Date;

import lombok.Data;

/**
 * 数据源列表项 (不含密码)
 */
@Data
public class DataBaseVo {
    private String id;
    private String name;
    private int idDataBaseType;
    // 数据库类型名称
    private String dataBaseTypeName;
    private String hostName;
    private int port;
    private String databaseName;
    private String username;
    // 保存时连接测试是否通过
    private boolean available;
    private Date updateTime;
}
