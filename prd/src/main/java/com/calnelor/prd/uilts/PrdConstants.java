/*
 * Shared report constants: the version number for a first upload, a deprecated placeholder tenant
 * code, and colon-terminated key prefixes for query state, query locks and datasource locks.
 */
package com.calnelor.prd.uilts;

public abstract class PrdConstants {


    /**
     * 首次上传报表版本号
     */
    public static final int REPORT_FIRST_VERSION = 1;

    /**
     * 临时租户编码
     */
    @Deprecated
    public static final String DEFAULT_TENANT_CODE = "default";

    public static final String QUERY_STATE_PREFIX = "report:query:state:";

    public static final String QUERY_STATE_LOCK = "report:query:lock:";

    public static final String DATASOURCE_LOCK = "report:datasource:lock:";

}
