/*
 * Makes Spring MVC read and write application/json bodies with fastjson, by adding one fastjson
 * converter, limited to that media type, through the MVC converter-extension hook.
 */
package com.calnelor.prd.config;

import com.alibaba.fastjson.support.spring.FastJsonHttpMessageConverter;

import java.util.Collections;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * JSON 由 fastjson 读写, 使 @JSONField 注解生效(如 AsyncReportState 中不输出的任务信息).
 */
@Configuration
public class HttpMessageConfig implements WebMvcConfigurer {

    @Override
    public void extendMessageConverters(List<HttpMessageConverter<?>> converters) {
        FastJsonHttpMessageConverter converter = new FastJsonHttpMessageConverter();
        converter.setSupportedMediaTypes(Collections.singletonList(MediaType.APPLICATION_JSON));
        // Index 0 matters because Spring uses the first converter that accepts a type; an appended
        // converter would be shadowed by the ones already in the list.
        converters.add(0, converter);
    }
}
