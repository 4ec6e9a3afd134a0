package com.af.v4.system.common.mq;

import com.af.v4.system.common.core.exception.ServiceException;
import com.af.v4.system.common.logic.service.LogicService;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.apache.rocketmq.client.producer.SendCallback;
import org.apache.rocketmq.client.producer.SendResult;
import org.apache.rocketmq.common.message.Message;
import org.apache.rocketmq.spring.core.RocketMQTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class RocketMQProducer {

    private static final Logger LOGGER = LoggerFactory.getLogger(RocketMQProducer.class);

    private final RocketMQTemplate rocketMQTemplate;
    private final LogicService logicService;

    public RocketMQProducer(RocketMQTemplate rocketMQTemplate, LogicService logicService) {
        this.rocketMQTemplate = rocketMQTemplate;
        this.logicService = logicService;
    }

    /**
     * 同步发送
     * 同步发送，只要不出异常，一定代表消息发送成功
     *
     * @param topic       topic
     * @param tags        tag
     * @param value       消息内容
     * @param destination 发送到哪个topic
     * @return 发送结果
     */
    public JSONObject syncSend(String topic, String tags, String value, String destination) {
        // Value must be non-null. It is encoded as UTF-8, matching how the listener decodes
        // bodies.
        Message msg = new Message(topic, tags, value.getBytes(StandardCharsets.UTF_8));
        SendResult sendResult = rocketMQTemplate.syncSend(destination + ":" + tags, msg.getBody());
        JSONObject result = new JSONObject();
        result.put("msgId", sendResult.getMsgId());
        // The status name is returned so callers can tell SEND_OK from other broker statuses.
        result.put("sendStatus", sendResult.getSendStatus().name());
        return result;
    }

    /**
     * 异步发送
     * 异步发送，业务线程不会去等待发送结果，发送成功后会执行回调逻辑
     *
     * @param topic             topic
     * @param tags              tag
     * @param value             value
     * @param destination       发送到哪个topic
     * @param callbackLogicName 回调逻辑名称
     */
    public void asyncSend(String topic, String tags, String value, String destination, String callbackLogicName) {
        // This returns before the broker replies. Results only reach the callback logic.
        Message msg = new Message(topic, tags, value.getBytes(StandardCharsets.UTF_8));
        rocketMQTemplate.asyncSend(destination + ":" + tags, msg.getBody(), new SendCallback() {
            @Override
            public void onSuccess(SendResult sendResult) {
                // With no callback name, success is ignored. Otherwise the logic gets a JSON
                // string holding msgId and sendStatus.
                if (callbackLogicName != null) {
                    logicService.run(callbackLogicName,
                            parseMsgResult(sendResult).toString());
                }
            }

            @Override
            public void onException(Throwable e) {
                // Failure is always logged. With a callback name, the exception is also raised on
                // the callback thread, so the asyncSend caller never sees it.
                String msg = "队列消息发送失败";
                LOGGER.error(msg, e);
                if (callbackLogicName != null) {
                    throw new ServiceException(msg, 500);
                }
            }
        });
    }

    /**
     * 单程发送
     * 单程发送，和syncSend的区别是sendOneWay只发送消息，不管结果是否成功。
     *
     * @param topic       topic
     * @param tags        tag
     * @param value       value
     * @param destination 发送到哪个topic
     */
    public void sendOneway(String topic, String tags, String value, String destination) {
        Message msg = new Message(topic, tags, value.getBytes(StandardCharsets.UTF_8));
        rocketMQTemplate.sendOneWay(destination + ":" + tags, msg.getBody());
    }

    /**
     * This builds the same shape as the syncSend result, so callback logic and sync callers read
     * identical fields.
     */
    private JSONObject parseMsgResult(SendResult sendResult) {
        JSONObject result = new JSONObject();
        result.put("msgId", sendResult.getMsgId());
        result.put("sendStatus", sendResult.getSendStatus().name());
        return result;
    }

}
