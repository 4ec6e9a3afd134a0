/*
 * Consumes RocketMQ messages from the LOGIC topic and runs the logic named by each message's tag,
 * passing the UTF-8 decoded body. Exceptions from the run are logged with that name and not
 * rethrown.
 */
package com.af.v4.system.common.mq;

import com.af.v4.system.common.logic.service.LogicService;

import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.common.message.MessageExt;
import org.apache.rocketmq.spring.annotation.RocketMQMessageListener;
import org.apache.rocketmq.spring.core.RocketMQListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The consumer group comes from spring.application.name, e.g. "billing" gives "billing-GROUP", or
 * just "-GROUP" when unset.
 */
@Component
@RocketMQMessageListener(topic = "LOGIC", consumerGroup = "${spring.application.name:}-GROUP")
public class LogicMessageListener implements RocketMQListener<MessageExt> {

    private static final Logger LOGGER = LoggerFactory.getLogger(LogicMessageListener.class);

    private final LogicService logicService;

    public LogicMessageListener(LogicService logicService) {
        this.logicService = logicService;
    }

    @Override
    public void onMessage(MessageExt message) {
        // The tag names the logic to run.
        String logicName = message.getTags();
        String body = new String(message.getBody(), StandardCharsets.UTF_8);
        try {
            logicService.run(logicName, body);
        } catch (Exception e) {
            LOGGER.error("【" + logicName + "】出现异常：", e);
        }
    }

}
