package com.calnelor.prd.v1tov2.entities;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * A v1 report. Codes must be unique, because the migration keys its map by code and
 * Collectors.toMap throws on a duplicate.
 */
@Data
public class ReportV1Entity {

    private String id;

    private String code;

    private String name;

    private String resourceCode;

    private boolean pageable;

    private int order;

    private boolean autoQuery;

    private String belongTenant;

    private String belongPlatform;

    // 报表的租户文件, 迁移时填入; 没有租户文件的报表为空列表
    private List<TenantFileV1Entity> tenantFileList = new ArrayList<>();
}
