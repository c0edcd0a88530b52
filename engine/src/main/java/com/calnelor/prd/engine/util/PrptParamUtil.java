/*
 * Turns a report's parameter definitions into PrptParams beans, one bean per definition, in the
 * map's iteration order. appendParametersList reads display attributes through attribute from the
 * core parameter-attribute namespace and fills in defaults where an attribute is absent. It takes
 * the current value from the validation result when that result has values, and otherwise from the
 * parameter context. For ListParameter entries it also adds the list-only flags.
 */
package com.calnelor.prd.engine.util;

import com.calnelor.prd.engine.bean.PrptParams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.pentaho.reporting.engine.classic.core.parameters.ListParameter;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterAttributeNames;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.parameters.ValidationResult;

/**
 * 参数定义转换为 PrptParams
 */
public final class PrptParamUtil {

    private PrptParamUtil() {
    }

    /**
     * 每个参数定义一个 PrptParams, 保持定义顺序.
     * strictValueCheck 表示参数是否必填.
     *
     * @param parameterContext
     * @param vr 校验结果, 其参数值为当前值
     * @param reportParameters 参数名 -> 参数定义
     * @return
     */
    public static List<PrptParams> appendParametersList(final ParameterContext parameterContext,
                                                        final ValidationResult vr,
                                                        final LinkedHashMap<String, ParameterDefinitionEntry> reportParameters) {
        final List<PrptParams> params = new ArrayList<>();
        // LinkedHashMap iteration keeps the definition order in the returned list.
        for (final ParameterDefinitionEntry entry : reportParameters.values()) {
            final boolean isList = entry instanceof ListParameter;
            final PrptParams param = new PrptParams();
            param.setName(entry.getName());

            final String label = attribute(entry, ParameterAttributeNames.Core.LABEL, parameterContext);
            // A missing label falls back to the parameter name.
            param.setLabel(label == null ? entry.getName() : label);
            final String renderType = attribute(entry, ParameterAttributeNames.Core.TYPE, parameterContext);
            // Without a render-type attribute, list parameters become "dropdown" and all others
            // "textbox".
            param.setParameterRenderType(renderType != null ? renderType : isList ? "dropdown" : "textbox");
            // Left null when the attribute is absent; no default format is chosen here.
            param.setDateFormat(attribute(entry, ParameterAttributeNames.Core.DATA_FORMAT, parameterContext));
            final String hidden = attribute(entry, ParameterAttributeNames.Core.HIDDEN, parameterContext);
            // Hidden stays a string, and an absent attribute means "false".
            param.setHidden(hidden == null ? "false" : hidden);

            // Validated values take precedence; the context values are read only when there is no
            // result or it holds no values.
            if (vr != null && vr.getParameterValues() != null) {
                param.setValue(vr.getParameterValues().get(entry.getName()));
            } else {
                param.setValue(parameterContext.getParameterValues().get(entry.getName()));
            }
            // The default is evaluated against the parameter context rather than read as raw
            // definition text.
            param.setDefaultValue(entry.getDefaultValue(parameterContext));

            param.setList(isList);
            // Only ListParameter entries set multiSelect and strict; for other entries those
            // fields keep whatever value the bean starts with.
            if (isList) {
                final ListParameter listParameter = (ListParameter) entry;
                param.setMultiSelect(listParameter.isAllowMultiSelection());
                // The list's own strict-values flag goes to strict, which is separate from the
                // strictValueCheck set below.
                param.setStrict(listParameter.isStrictValueCheck());
            }
            // 必填
            param.setStrictValueCheck(entry.isMandatory());
            // The declared value class, for example Integer[] for a multi-value integer list.
            param.setType(entry.getValueType());
            params.add(param);
        }
        return params;
    }

    private static String attribute(final ParameterDefinitionEntry entry, final String name,
                                    final ParameterContext parameterContext) {
        // Every lookup uses the core namespace, so attributes stored under other namespaces are
        // not seen.
        return entry.getParameterAttribute(ParameterAttributeNames.Core.NAMESPACE, name, parameterContext);
    }
}
