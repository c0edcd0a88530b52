/*
 * Checks parameter handling when a report with four declared parameters is first opened. The
 * day.start/day.end datepicker pair becomes one range parameter named day. Settings for the three
 * resulting parameters are stored for the version, with the required city first and pinned. After
 * the stored sort of city is raised to 99, the next fetch lists it last and keeps the other two in
 * their earlier order.
 */
package com.calnelor.prd;

import static com.calnelor.prd.engine.PrptBundles.plain;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.prd.engine.PrptBundles;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * 报表参数: 日期对合并为区间, 首次调用保存参数设置(必填在前), 之后按保存的顺序
 */
class ReportParamsTest extends ServiceTestBase {

    @Test
    void datePairMergedSettingsStoredRequiredFirstAndStoredOrderApplies() throws Exception {
        String id = report("svc_params", PrptBundles.report().parameters(
                plain("note", "java.lang.String", false, "n", "label", "Note"),
                plain("day.start", "java.lang.String", false, "2024-01-01", "label", "Day", "parameter-render-type", "datepicker"),
                plain("day.end", "java.lang.String", false, "2024-01-31", "parameter-render-type", "datepicker"),
                plain("city", "java.lang.String", true, "Rome", "label", "City")));
        long version = versionId(id);

        List<JSONObject> params = params("svc_params");
        String stored = "SELECT name, strict_value_check, on_top, as_range FROM prd_report_param"
                + " WHERE report_version_id = ? ORDER BY sort";
        List<Map<String, Object>> rows = db.queryForList(stored, version);
        // Four declared parameters give three rows, because the date pair collapses into one.
        assertEquals(3, rows.size());
        assertEquals(Map.of("name", "city", "strict_value_check", true, "on_top", true, "as_range", false), rows.get(0));
        assertEquals(rows.stream().map(r -> r.get("name")).collect(Collectors.toList()), names(params));
        Map<String, Object> day = rows.stream().filter(r -> "day".equals(r.get("name"))).findFirst().orElseThrow();
        assertEquals(true, day.get("as_range"));

        JSONObject range = params.stream().filter(p -> "day".equals(p.getString("name"))).findFirst().orElseThrow();
        // The merged parameter takes its label and render type from day.start. Its default value
        // becomes a start/end object built from both defaults, here 2024-01-01 and 2024-01-31.
        assertEquals(List.of(true, "Day", "datepicker"), List.of(range.getBooleanValue("asRange"), range.getString("label"),
                range.getString("parameterRenderType")));
        assertEquals(Map.of("start", "2024-01-01", "end", "2024-01-31"), range.getJSONObject("defaultValue"));

        // Only the stored sort changes, so the reordering shows that later fetches follow the
        // saved order.
        db.update("UPDATE prd_report_param SET sort = 99 WHERE report_version_id = ? AND name = 'city'", version);
        List<Object> after = names(params(id));
        assertEquals("city", after.get(2));
        assertEquals(names(params).subList(1, 3), after.subList(0, 2));
    }

    /**
     * The path segment can be a report id or a code; the test fetches once with each.
     */
    private List<JSONObject> params(String idOrCode) {
        return obj(ENGINE + "params/" + idOrCode, A).getJSONArray("reportParams").toJavaList(JSONObject.class);
    }

    private static List<Object> names(List<JSONObject> params) {
        return params.stream().map(p -> p.getString("name")).collect(Collectors.toList());
    }
}
