/*
 * Checks getPrptParams on a report with three parameter definitions. It yields one PrptParams per
 * definition, in order, carrying the label, render type, format and hidden attributes. Each also
 * has a typed default value and the list flags, and mandatory is reported as strictValueCheck.
 */
package com.calnelor.prd.engine;

import static com.calnelor.prd.engine.PrptBundles.list;
import static com.calnelor.prd.engine.PrptBundles.plain;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calnelor.prd.engine.bean.PrptParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

class PrdEngineParamsTest extends EngineTestBase {

    @Test
    void oneParamPerDefinitionInOrderWithItsAttributesAndMandatoryAsStrictValueCheck() throws Exception {
        // city is mandatory and has a label and render type; day is optional and has a date
        // format; ids is a strict multi-select list whose only attribute is hidden.
        PrptBundles bundle = PrptBundles.report().parameters(
                plain("city", "java.lang.String", true, "Rome", "label", "City", "parameter-render-type", "textbox"),
                plain("day", "java.util.Date", false, "2024-01-31", "label", "Day",
                        "parameter-render-type", "datepicker", "data-format", "yyyy-MM-dd"),
                list("ids", "[Ljava.lang.Integer;", true, true, "7", "hidden", "true"));

        List<PrptParams> params = ENGINE.getPrptParams(write(bundle).getPath());

        assertEquals(3, params.size());
        PrptParams city = params.get(0);
        PrptParams day = params.get(1);
        PrptParams ids = params.get(2);
        assertEquals(List.of("city", "day", "ids"), List.of(city.getName(), day.getName(), ids.getName()));
        // ids has no label, so its name is used instead.
        assertEquals(List.of("City", "Day", "ids"), List.of(city.getLabel(), day.getLabel(), ids.getLabel()));
        // ids has no render type and is a list, so it gets dropdown.
        assertEquals(List.of("textbox", "datepicker", "dropdown"),
                List.of(city.getParameterRenderType(), day.getParameterRenderType(), ids.getParameterRenderType()));
        assertEquals("yyyy-MM-dd", day.getDateFormat());
        // An absent hidden attribute reads as the string "false".
        assertEquals(List.of("false", "false", "true"), List.of(city.getHidden(), day.getHidden(), ids.getHidden()));
        assertEquals("Rome", city.getDefaultValue());
        // The default text comes back as a Date equal to that day parsed as yyyy-MM-dd.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2024-01-31"), day.getDefaultValue());
        // The list default "7" becomes a one-element Integer array.
        assertArrayEquals(new Integer[] {7}, (Integer[]) ids.getDefaultValue());
        assertEquals(List.of(String.class, Date.class, Integer[].class), List.of(city.getType(), day.getType(), ids.getType()));
        assertTrue(ids.isList() && ids.isMultiSelect() && ids.isStrict());
        assertFalse(city.isList() || city.isMultiSelect() || city.isStrict());
        // strictValueCheck mirrors mandatory. ids is strict as a list, but list() always writes
        // mandatory false, so it reads false.
        assertEquals(List.of(true, false, false),
                List.of(city.isStrictValueCheck(), day.isStrictValueCheck(), ids.isStrictValueCheck()));
    }
}
