/*
 * Legacy-shape parameter setting read for migration. Unlike the current model, it refers to the
 * report by reportId rather than by a version id.
 */
package com.calnelor.prd.v1tov2.entities;

import java.util.Date;

import lombok.Data;

@Data
public class ReportParamV1Entity {

    private String idParam;

    private String reportId;

    private String name;

    private String label;

    private boolean strictValueCheck;

    private boolean onTop;

    private int sort;

    private boolean asRange;

    private Date updateTime;
}
