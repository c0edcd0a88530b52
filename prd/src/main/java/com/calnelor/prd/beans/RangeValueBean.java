/*
 * Serializable pair of start and end strings holding one date-range parameter value, with Lombok
 * generating accessors, equals, hashCode and toString.
 */
package com.calnelor.prd.beans;

import java.io.Serializable;

import lombok.Data;

/**
 * 日期区间参数的值 {start, end}
 */
@Data
public class RangeValueBean implements Serializable {
    private static final long serialVersionUID = 3458517406542893176L;

    private String start;
    private String end;
}
