/*
 * Assembles a PrdQueryParam fluently. aPrdQueryParam starts an empty builder, and each with call
 * stores one value and returns the same builder for chaining. build then copies every held value
 * into a new bean through its setters. The builder can be reused, and each build call yields a
 * separate bean holding the values present at that moment.
 */
package com.calnelor.prd.engine.bean;

import java.util.Map;

/**
 * 基本参数Bean的构造类.
 *
 */
public final class PrdQueryParamBuilder {
    private PrptType prptType;
    private String prptId;
    private String prptPath;
    private Map<String, Object> params;
    private String desPath;
    private int queryLimit;
    private int queryPage;
    private int queryPageSize;

    /**
     * The constructor is private, so instances come only from aPrdQueryParam.
     */
    private PrdQueryParamBuilder() {
    }

    public static PrdQueryParamBuilder aPrdQueryParam() {
        return new PrdQueryParamBuilder();
    }

    public PrdQueryParamBuilder withPrptType(PrptType prptType) {
        this.prptType = prptType;
        return this;
    }

    public PrdQueryParamBuilder withPrptId(String prptId) {
        this.prptId = prptId;
        return this;
    }

    public PrdQueryParamBuilder withPrptPath(String prptPath) {
        this.prptPath = prptPath;
        return this;
    }

    /**
     * Only the reference is held, and build passes that same map on, so beans built from one
     * builder share it.
     */
    public PrdQueryParamBuilder withParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public PrdQueryParamBuilder withDesPath(String desPath) {
        this.desPath = desPath;
        return this;
    }

    public PrdQueryParamBuilder withQueryLimit(int queryLimit) {
        this.queryLimit = queryLimit;
        return this;
    }

    public PrdQueryParamBuilder withQueryPage(int queryPage) {
        this.queryPage = queryPage;
        return this;
    }

    public PrdQueryParamBuilder withQueryPageSize(int queryPageSize) {
        this.queryPageSize = queryPageSize;
        return this;
    }

    /**
     * No field is required or checked, and unset fields pass through as null or 0; for example,
     * aPrdQueryParam().withPrptId("r1").build() gives prptType null and queryPageSize 0.
     */
    public PrdQueryParam build() {
        PrdQueryParam prdQueryParam = new PrdQueryParam();
        prdQueryParam.setPrptType(prptType);
        prdQueryParam.setPrptId(prptId);
        prdQueryParam.setPrptPath(prptPath);
        prdQueryParam.setParams(params);
        prdQueryParam.setDesPath(desPath);
        prdQueryParam.setQueryLimit(queryLimit);
        prdQueryParam.setQueryPage(queryPage);
        prdQueryParam.setQueryPageSize(queryPageSize);
        return prdQueryParam;
    }
}
