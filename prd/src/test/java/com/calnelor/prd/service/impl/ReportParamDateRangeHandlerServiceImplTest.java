/*
 * Unit tests of date-range parameter handling, run without a Spring context. mergeRange joins
 * paired report parameters into one range parameter. splitRange turns a submitted range value back
 * into two plain values, using parameter info from a mocked DAO that is set by reflection.
 */
package com.calnelor.prd.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.calnelor.prd.beans.RangeValueBean;
import com.calnelor.prd.dao.ReportParamDao;
import com.calnelor.prd.engine.bean.PrptParams;
import com.calnelor.prd.vo.ReportParamManageInfoVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.test.util.ReflectionTestUtils;

class ReportParamDateRangeHandlerServiceImplTest {

    /**
     * A plain instance; splitRange's test injects the DAO field itself.
     */
    private final ReportParamDateRangeHandlerServiceImpl service = new ReportParamDateRangeHandlerServiceImpl();

    @Test
    void mergeRangeJoinsOnlyDatepickerPairsWithBothHalves() {
        // Inputs: a datepicker pair whose end has a null default, a start with no end, and a
        // textbox pair.
        List<PrptParams> merged = service.mergeRange(List.of(param("day.start", "datepicker", "2024-01-01"),
                param("day.end", "datepicker", null), param("lone.start", "datepicker", "x"),
                param("text.start", "textbox", "a"), param("text.end", "textbox", "b")));

        Map<String, PrptParams> byName = merged.stream().collect(Collectors.toMap(PrptParams::getName, Function.identity()));
        // Only the datepicker pair is merged, under "day". lone.start has no end half, and the
        // textbox pair is not datepicker, so both stay as they are.
        assertEquals(Set.of("day", "lone.start", "text.start", "text.end"), byName.keySet());
        PrptParams day = byName.get("day");
        // The merged parameter keeps the label and render type of the start half.
        assertEquals(List.of(true, "label day.start", "datepicker"),
                List.of(day.isAsRange(), day.getLabel(), day.getParameterRenderType()));
        RangeValueBean range = (RangeValueBean) day.getDefaultValue();
        // The null default of the end half becomes "".
        assertEquals(List.of("2024-01-01", ""), List.of(range.getStart(), range.getEnd()));
        assertEquals(false, byName.get("lone.start").isAsRange());
    }

    @Test
    void splitRangeTurnsRangeValuesIntoTheTwoStrings() {
        ReportParamDao dao = mock(ReportParamDao.class);
        // day and empty are marked as ranges, city is not.
        when(dao.findParamsByReport(7L)).thenReturn(List.of(info("day", true), info("empty", true), info("city", false)));
        // The field name must match the one in the service.
        ReflectionTestUtils.setField(service, "reportParamDao", dao);
        // A mutable map, because splitRange edits params in place.
        Map<String, Object> params = new HashMap<>(Map.of("day", Map.of("start", "2024-01-01", "end", "2024-01-31"),
                "city", "Rome"));

        service.splitRange(7L, params);

        // day is replaced by day.start and day.end. empty had no value but still gets two ""
        // halves, and city is left unchanged.
        assertEquals(Map.of("day.start", "2024-01-01", "day.end", "2024-01-31", "empty.start", "", "empty.end", "",
                "city", "Rome"), params);
    }

    private static PrptParams param(String name, String renderType, Object defaultValue) {
        PrptParams param = new PrptParams();
        param.setName(name);
        // The label includes the name, so the test can tell which half's label survived a merge.
        param.setLabel("label " + name);
        param.setParameterRenderType(renderType);
        param.setDefaultValue(defaultValue);
        return param;
    }

    private static ReportParamManageInfoVo info(String name, boolean asRange) {
        ReportParamManageInfoVo info = new ReportParamManageInfoVo();
        info.setName(name);
        info.setAsRange(asRange);
        return info;
    }
}
