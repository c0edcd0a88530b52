/*
 * Links a legacy report code to the disk path of its report file.
 */
package com.calnelor.prd.v1tov2.entities;

import lombok.Data;

@Data
public class TenantFileV1Entity {

    private String reportCode;

    // 报表文件在磁盘上的路径
    private String filePath;
}
