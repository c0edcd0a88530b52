/*
 * Logs the broker's publisher confirm for each message sent through the injected RabbitTemplate,
 * after registering itself as that template's confirm callback once the bean is built.
 */
package com.calnelor.prd.compents;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.amqp.rabbit.connection.CorrelationData;
import org.springframework.amqp.rabbit.core.RabbitTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class RabbitConfirmCallback implements RabbitTemplate.ConfirmCallback {

    private static final Logger log = LoggerFactory.getLogger(RabbitConfirmCallback.class);

    @Autowired
    private RabbitTemplate rabbitTemplate;

    /**
     * Runs after field injection, so the template is already set when this registers the callback.
     */
    @PostConstruct
    private void setConfirmCallback() {
        // 设置回调
        log.info("初始化时设置Rabbit回调函数");
        rabbitTemplate.setConfirmCallback(this);
    }

    @Override
    public void confirm(CorrelationData correlationData, boolean ack, String cause) {
        if (ack) {
            log.info("消息发送成功！");
        } else {
            // Only a negative ack carries a cause worth logging; correlationData is not used in
            // either branch.
            log.error("消息发送失败：{}", cause);
        }
    }
}
