/*
 * Converts raw parameter inputs into the types the report's parameter definitions declare and
 * stores them in the report's parameter values, one definition at a time. Each parameter takes its
 * definition's default when its input is missing.
 */
package com.calnelor.prd.engine.util;

import java.util.Map;

import org.pentaho.reporting.engine.classic.core.MasterReport;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterContext;
import org.pentaho.reporting.engine.classic.core.parameters.ParameterDefinitionEntry;
import org.pentaho.reporting.engine.classic.core.parameters.ValidationResult;
import org.pentaho.reporting.engine.classic.core.util.ReportParameterValues;
import org.pentaho.reporting.engine.classic.core.util.beans.BeanException;
import org.pentaho.reporting.engine.classic.core.util.beans.ConverterRegistry;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 参数值处理
 */
public final class PrptContentUtil {

    private static final Logger log = LoggerFactory.getLogger(PrptContentUtil.class);

    private PrptContentUtil() {
    }

    /**
     * 把输入值按参数类型转换后设置到报表, 没有输入(或为空串)时取参数默认值; 转换失败记入校验结果并保留原值.
     *
     * @param report
     * @param parameterContext
     * @param inputs 参数名 -> 输入值
     * @param result 校验结果
     * @return result, 其参数值为报表的参数值
     */
    public static ValidationResult applyInputsToReportParameters(final MasterReport report,
                                                                 final ParameterContext parameterContext,
                                                                 final Map<String, Object> inputs,
                                                                 final ValidationResult result) {
        final ReportParameterValues parameterValues = report.getParameterValues();
        // Only defined parameters are visited; input entries with no matching definition are
        // ignored.
        for (final ParameterDefinitionEntry entry : report.getParameterDefinition().getParameterDefinitions()) {
            final String name = entry.getName();
            Object value = inputs == null ? null : inputs.get(name);
            // Null and whitespace-only strings both count as missing. For example, an input of two
            // spaces is replaced by the definition's default value.
            if (value == null || (value instanceof String && ((String) value).trim().isEmpty())) {
                value = entry.getDefaultValue(parameterContext);
            }
            try {
                // Defaults are converted too. For example, the input "42" for an Integer parameter
                // becomes 42.
                value = ConverterRegistry.convert(value, entry.getValueType());
            } catch (BeanException e) {
                log.debug("参数 {} 转换失败: {}", name, e.getMessage());
                // After a failed conversion the value stored below is the unconverted input, so
                // later code may find a String where the definition declares another type.
                result.addError(name, e.getMessage());
            }
            // Overwrites whatever value the report already held under that name.
            parameterValues.put(name, value);
        }
        // The result carries the report's parameter values as they stand after every definition
        // has been processed.
        result.setParameterValues(parameterValues);
        return result;
    }
}
