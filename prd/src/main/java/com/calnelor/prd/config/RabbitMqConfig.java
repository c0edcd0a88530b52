/*
 * Declares two RabbitMQ direct routes, one for report query tasks and one for download tasks, each
 * made of a queue, an exchange and a binding between them, plus the converter that turns message
 * bodies back into objects.
 */
package com.calnelor.prd.config;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.core.Binding;
import org.springframework.amqp.core.BindingBuilder;
import org.springframework.amqp.core.DirectExchange;
import org.springframework.amqp.core.Queue;
import org.springframework.amqp.rabbit.annotation.EnableRabbit;
import org.springframework.amqp.support.converter.MessageConverter;
import org.springframework.amqp.support.converter.SimpleMessageConverter;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableRabbit
public class RabbitMqConfig {

    private static final Logger log = LoggerFactory.getLogger(RabbitMqConfig.class);

    public static final String QUERY_QUEUE = "PRD_QUERY_TASK_V2";
    public static final String QUERY_EXCHANGE = "PRD_QUERY_EXCHANGE_V2";

    public static final String DOWNLOAD_QUEUE = "PRD_DOWNLOAD_TASK_V2";
    public static final String DOWNLOAD_EXCHANGE = "PRD_DOWNLOAD_EXCHANGE_V2";

    /**
     * 报表查询队列
     * 一个 队列
     * 一个 交换器
     * 一个 绑定关系
     */
    @Bean("queryQueue")
    public Queue queryQueue() {
        // The one-argument constructor declares a durable, non-exclusive queue that is not
        // auto-deleted, so it survives a broker restart.
        return new Queue(QUERY_QUEUE);
    }

    @Bean("queryExchange")
    DirectExchange queryExchange() {
        // Also durable and not auto-deleted by default.
        return new DirectExchange(QUERY_EXCHANGE);
    }

    @Bean("queryBinding")
    Binding queryBindingDirect() {
        // Direct binding keyed by the queue name, so messages must be published to the exchange
        // with routing key QUERY_QUEUE.
        return BindingBuilder
                .bind(queryQueue())
                .to(queryExchange())
                .withQueueName();
    }

    /**
     * 任务(AsyncTask)以 Java 序列化传递, 监听方只反序列化这些包中的类
     */
    @Bean
    public MessageConverter messageConverter() {
        // Text and byte bodies pass through; Java-serialized bodies are deserialized only when
        // every class in them matches one of these patterns, and are rejected otherwise.
        SimpleMessageConverter converter = new SimpleMessageConverter();
        // The * is a simple wildcard, so java.util.* also admits classes in subpackages such as
        // java.util.concurrent.
        converter.setAllowedListPatterns(Arrays.asList("com.calnelor.prd.*", "java.util.*", "java.lang.*",
                "java.math.*", "com.alibaba.fastjson.*"));
        return converter;
    }

    @Bean("downloadQueue")
    public Queue downloadQueue() {
        // Same durable defaults as the query queue and exchange.
        return new Queue(DOWNLOAD_QUEUE);
    }

    @Bean("downloadExchange")
    DirectExchange downloadExchange() {
        return new DirectExchange(DOWNLOAD_EXCHANGE);
    }

    @Bean("downloadBinding")
    Binding downloadBindingDirect() {
        // Same pattern: routing key must equal DOWNLOAD_QUEUE for messages to reach the download
        // queue.
        return BindingBuilder
                .bind(downloadQueue())
                .to(downloadExchange())
                .withQueueName();
    }
}
