/*
 * Pairs a version's numeric id with its report id.
 */
package com.calnelor.prd.v1tov2.entities;

import lombok.Data;

@Data
public class ReportVersionV2Entity {

    private long id;

    private String reportId;
}
