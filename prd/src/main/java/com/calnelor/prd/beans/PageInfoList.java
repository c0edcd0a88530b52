package com.calnelor.prd.beans;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 分页列表
 */
@Data
@Builder(toBuilder = true)
@AllArgsConstructor
@NoArgsConstructor
public class PageInfoList {
    // 当前页
    private int page;
    // 每页条数
    private int pageSize;
    // 总条数
    private long count;
    // 数据
    private List<?> datas;
}
