/*
 * Carries the inputs of one report request: the output type, a report id or custom path, a
 * parameter map, the output file path and three int query settings. It is a plain mutable bean,
 * and each getter returns exactly what its setter last stored.
 */
package com.calnelor.prd.engine.bean;

import java.io.Serializable;
import java.util.Map;

/**
 * 基本参数Bean.
 *
 */
public class PrdQueryParam implements Serializable {

    /**
     * The serialized form is pinned to 1L, so changing this value makes streams written earlier
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    //报表输出类型
    private PrptType prptType;
    //报表id
    private String prptId;
    //自定义报表路径
    private String prptPath;
    //报表参数Map
    private Map<String, Object> params;
    //报表生成文件路径
    private String desPath;

    //查询Limt Prop
    private int queryLimit;
    /**
     * Like queryLimit, these have no range check and stay 0 when never set.
     */
    private int queryPage;
    private int queryPageSize;

    public PrptType getPrptType() {
        return prptType;
    }

    public void setPrptType(PrptType prptType) {
        this.prptType = prptType;
    }

    public String getPrptId() {
        return prptId;
    }

    public void setPrptId(String prptId) {
        this.prptId = prptId;
    }

    public String getPrptPath() {
        return prptPath;
    }

    public void setPrptPath(String prptPath) {
        this.prptPath = prptPath;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    /**
     * The map is kept by reference, so later changes the caller makes to it show through
     * getParams.
     */
    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getDesPath() {
        return desPath;
    }

    public void setDesPath(String desPath) {
        this.desPath = desPath;
    }

    public int getQueryLimit() {
        return queryLimit;
    }

    public void setQueryLimit(int queryLimit) {
        this.queryLimit = queryLimit;
    }

    public int getQueryPage() {
        return queryPage;
    }

    public void setQueryPage(int queryPage) {
        this.queryPage = queryPage;
    }

    public int getQueryPageSize() {
        return queryPageSize;
    }

    public void setQueryPageSize(int queryPageSize) {
        this.queryPageSize = queryPageSize;
    }
}
