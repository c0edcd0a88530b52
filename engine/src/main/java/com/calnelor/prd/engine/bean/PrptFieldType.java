/*
 * Enumerates two field kinds, number and string.
 */
package com.calnelor.prd.engine.bean;

/**
 * 解析字段属性类.
 *
 */
public enum PrptFieldType {
    TYPE_NUMBER, TYPE_STRING
}
