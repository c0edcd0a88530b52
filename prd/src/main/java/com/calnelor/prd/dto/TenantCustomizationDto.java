/*
 * One tenant's per-report setting: report id and version, a visibility flag, and last modifier and
 * time.
 */
package com.calnelor.prd.dto;

import java.util.Date;
import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class TenantCustomizationDto {
    private long id ;
    private String tenantCode ;
    private String tenantName ;
    private String reportId;
    private int reportVersion;
    /**
     * Primitive boolean, so it is false when the builder does not set it.
     */
    private boolean visual;
    private String modifier;
    private Date updateTime;
}
