/*
 * Exercises the tenant visual setting routes as the user of A against one report. Settings are
 * saved for three tenants, one is saved again with another value, then they are listed two per
 * page, one is deleted and the report select list is checked.
 */
package com.calnelor.prd;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.prd.engine.PrptBundles;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.http.HttpMethod;

/**
 * 租户的报表显示设置: 新增、修改、分页列出、删除; 报表下拉列表
 */
class TenantVisualTest extends ServiceTestBase {

    private static final String VISUAL = API + "tenant_visual/v1/";

    @Test
    void addUpdateListPagedDeleteAndTheSelectList() throws Exception {
        String id = report("svc_visual", PrptBundles.report());
        for (String tenant : List.of("svc-t1", "svc-t2", "svc-t3")) {
            // Each tenant has no setting yet, so update adds one; three calls give count 3.
            assertEquals(true, data(HttpMethod.POST, VISUAL + "update", visual(tenant, id, true), A));
        }
        // Saving svc-t1 again changes its setting without adding a row: the count stays 3 and t1
        // reads false.
        assertEquals(true, data(HttpMethod.POST, VISUAL + "update", visual("svc-t1", id, false), A));

        // The page number is appended. Page 1 holds 2 of the 3 rows and page 2 the third; the
        // combined rows are sorted because list order is not checked.
        String lists = VISUAL + "lists?reportCode=" + id + "&pageSize=2&page=";
        JSONObject first = obj(lists + 1, A);
        assertEquals(List.of(3L, 2), List.of(first.getLongValue("count"), first.getJSONArray("datas").size()));
        List<JSONObject> rows = new ArrayList<>(first.getJSONArray("datas").toJavaList(JSONObject.class));
        rows.addAll(obj(lists + 2, A).getJSONArray("datas").toJavaList(JSONObject.class));
        assertEquals(List.of("svc-t1", "svc-t2", "svc-t3"), rows.stream().map(v -> v.getString("tenantCode")).sorted()
                .collect(Collectors.toList()));
        JSONObject t1 = rows.stream().filter(v -> "svc-t1".equals(v.getString("tenantCode"))).findFirst().orElseThrow();
        // The report name comes from the report row, the version from the saved setting, and the
        // modifier from the user behind token A.
        assertEquals(List.of("name svc-t1", "name-svc_visual", false, 1, "user-a"), List.of(t1.getString("tenantName"),
                t1.getString("reportName"), t1.getBooleanValue("visual"), t1.getIntValue("reportVersion"), t1.getString("modifier")));

        // Deleted by the row id the list returned; the count then drops to 2.
        assertEquals(true, data(HttpMethod.DELETE, VISUAL + t1.getLong("id"), null, A));
        assertEquals(2L, obj(lists + 1, A).getLongValue("count"));

        // The report must appear exactly once in the select list.
        assertEquals(1, list(API + "select/v1/report", A).stream().map(JSONObject.class::cast)
                .filter(r -> id.equals(r.getString("id")) && "name-svc_visual".equals(r.getString("name"))).count());
    }

    private static Map<String, Object> visual(String tenant, String reportId, boolean visual) {
        Map<String, Object> param = new HashMap<>();
        param.put("tenantCode", tenant);
        param.put("tenantName", "name " + tenant);
        // reportCode carries the report id, not its code.
        param.put("reportCode", reportId);
        param.put("visual", visual);
        param.put("version", 1);
        return param;
    }
}
