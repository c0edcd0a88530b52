/*
 * Converts between paired date parameters and single range parameters. mergeRange turns each
 * datepicker pair named X.start and X.end into one parameter X, flagged asRange, whose default is
 * a RangeValueBean holding both defaults as strings. splitRange does the reverse on submitted
 * values: for each stored asRange parameter it replaces the value under X with the strings X.start
 * and X.end. A name with only one half of the pair passes through unchanged.
 */
package com.calnelor.prd.service.impl;

import com.google.common.collect.Maps;
import com.calnelor.prd.beans.RangeValueBean;
import com.calnelor.prd.dao.ReportParamDao;
import com.calnelor.prd.engine.bean.PrptParams;
import com.calnelor.prd.service.ReportParamDateRangeHandlerService;
import com.calnelor.prd.vo.ReportParamManageInfoVo;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.compress.utils.Lists;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportParamDateRangeHandlerServiceImpl implements ReportParamDateRangeHandlerService {

    @Autowired
    private ReportParamDao reportParamDao;

    private static final String DATE_TYPE = "datepicker";

    //标记为范围类型的name后缀
    private static final String DATE_TYPE_RANGE_START = ".start";
    private static final String DATE_TYPE_RANGE_END = ".end";

    @Override
    public List<PrptParams> mergeRange(List<PrptParams> params) {
        // Keyed by name, so a later parameter with the same name replaces an earlier one. When any
        // pair is merged, the returned list follows HashMap order, not input order.
        final Map<String, PrptParams> paramMap = Maps.newHashMap();
        final List<String> rangeParamKeys = Lists.newArrayList();
        final List<String> rangeEndParamKeys = Lists.newArrayList();
        for (final PrptParams param : params) {
            final String name = param.getName();
            //把全部的参数放入map,注意,此处放入的是原来的参数
            paramMap.put(name, param);

            if (!DATE_TYPE.equals(param.getParameterRenderType())) {
                continue;
            }
            //范围查询参数,这个地方约定了命名规则,如.start为开始类型,.end为结束类型
            if (name.endsWith(DATE_TYPE_RANGE_START)) {
                // Only the suffix at the end is cut, so a name like "a.start.x.start" gives the key
                // "a.start.x".
                final String rangeKey = name.substring(0, name.lastIndexOf(DATE_TYPE_RANGE_START));
                rangeParamKeys.add(rangeKey);
            } else if (name.endsWith(DATE_TYPE_RANGE_END)) {
                final String rangeKey = name.substring(0, name.lastIndexOf(DATE_TYPE_RANGE_END));
                rangeEndParamKeys.add(rangeKey);
            }
        }

        // Only keys that have both a start and an end remain. For example, date.start with
        // date.end yields "date", while a lone from.start stays an ordinary parameter.
        rangeParamKeys.retainAll(rangeEndParamKeys);
        if (CollectionUtils.isEmpty(rangeParamKeys)) {
            //无范围参数
            return params;
        }

        for (final String rangeParamKey : rangeParamKeys) {

            final String startKey = rangeParamKey + DATE_TYPE_RANGE_START;
            final PrptParams startParam = paramMap.get(startKey);

            final String endKey = rangeParamKey + DATE_TYPE_RANGE_END;
            final PrptParams endParam = paramMap.get(endKey);

            final RangeValueBean rangeValue = new RangeValueBean();
            rangeValue.setStart(toString(startParam.getDefaultValue()));
            rangeValue.setEnd(toString(endParam.getDefaultValue()));


            final PrptParams rangeParam = new PrptParams();
            // The merged parameter copies every other property of the start parameter, such as its
            // label and render type; the end parameter contributes only its default value.
            BeanUtils.copyProperties(startParam, rangeParam);
            rangeParam.setAsRange(true);
            rangeParam.setName(rangeParamKey);

            rangeParam.setDefaultValue(rangeValue);

            // A parameter already named X is replaced by the merged one.
            paramMap.put(rangeParamKey, rangeParam);
            paramMap.remove(startKey);
            paramMap.remove(endKey);
        }
        final List<PrptParams> retList = Lists.newArrayList();
        retList.addAll(paramMap.values());
        return retList;
    }

    @Override
    public void splitRange(long reportVersionId, Map<String, Object> params) {
        // Mutates params in place. Which names get split is decided by the stored asRange flags,
        // not by the shape of the submitted values.
        final List<ReportParamManageInfoVo> manageInfoList = reportParamDao.findParamsByReport(reportVersionId);
        for (final ReportParamManageInfoVo manageInfoVo : manageInfoList) {
            //只有标记了日期区间类型的参数才需要拆分处理
            if (!manageInfoVo.isAsRange()) {
                continue;
            }
            final String paramName = manageInfoVo.getName();
            final Object valueObject = params.get(paramName);
            Map<String, Object> valueMap;
            // A missing or non-map value gives empty strings for both halves. {date: {start: s}}
            // becomes date.start = s and date.end = "".
            if (valueObject == null || !(valueObject instanceof Map)) {
                valueMap = Maps.newHashMap();
            } else {
                valueMap = (Map<String, Object>) valueObject;
            }
            final Object start = valueMap.get("start");
            final Object end = valueMap.get("end");
            params.put(paramName + DATE_TYPE_RANGE_START, start == null ? "" : start.toString());
            params.put(paramName + DATE_TYPE_RANGE_END, end == null ? "" : end.toString());
            params.remove(paramName);
        }
    }

    /**
     * Null becomes "" so both range halves always hold a string.
     */
    private String toString(Object value) {
        return value == null ? "" : value.toString();
    }
}
