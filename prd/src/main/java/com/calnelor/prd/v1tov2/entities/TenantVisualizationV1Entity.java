/*
 * Holds one v1 tenant visualization row linking a tenant, a report and a platform; Lombok's @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.calnelor.prd.v1tov2.entities;

import lombok.Data;

@Data
public class TenantVisualizationV1Entity {

    private long id;

    private String tenantCode;

    private String tenantName;

    private String reportId;

    private boolean isVisual;

    private String platform;
}
