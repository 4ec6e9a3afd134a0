/*
 * Spring Boot tests that send through RocketMQProducer to the embedded broker and spy on
 * LogicService to see which logic runs with which text. The broker starts once, when the dynamic
 * property source is evaluated, and its address is supplied as rocketmq.name-server before the
 * context is built. Delivery is asynchronous, so each check polls with a timeout instead of
 * asserting at once.
 */
package com.af.v4.system.common;

import static org.assertj.core.api.Assertions.assertThat;
import static org.awaitility.Awaitility.await;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.ArgumentMatchers.isNull;
import static org.mockito.ArgumentMatchers.matches;
import static org.mockito.Mockito.after;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import com.af.v4.system.common.logic.service.LogicService;
import com.af.v4.system.common.mq.RocketMQProducer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;
import org.springframework.test.context.bean.override.mockito.MockitoSpyBean;

@SpringBootTest(properties = {"rocketmq.producer.group=test", "spring.application.name=test"})
@ExtendWith(OutputCaptureExtension.class)
class MqTest {

    // Matches a send result in JSON form: a msgId made of word characters and sendStatus SEND_OK,
    // for example {"msgId":"AB12","sendStatus":"SEND_OK"}.
    private static final String RESULT = "\\{\"msgId\":\"\\w+\",\"sendStatus\":\"SEND_OK\"}";

    @Autowired
    private RocketMQProducer producer;
    @MockitoSpyBean
    private LogicService logicService;

    @DynamicPropertySource
    static void nameServer(DynamicPropertyRegistry registry) throws Exception {
        String address = EmbeddedRocketMQ.start();
        registry.add("rocketmq.name-server", () -> address);
    }

    @Test
    void listenerLogsFailingLogicAndHandlesNextMessage(CapturedOutput output) {
        producer.syncSend("LOGIC", "nothing", "无此逻辑", "LOGIC");
        producer.syncSend("LOGIC", "greet", "其后", "LOGIC");
        verify(logicService, timeout(20000)).run("greet", "其后");
        await().until(() -> output.getOut().contains("【nothing】出现异常："));
    }

    @Test
    void syncSendReturnsResultAndDeliversValue() {
        // syncSend returns its result directly, so the result can be matched before delivery is
        // checked.
        assertThat(producer.syncSend("LOGIC", "greet", "同步 {\"a\":1}", "LOGIC").toJSONString()).matches(RESULT);
        verify(logicService, timeout(20000)).run("greet", "同步 {\"a\":1}");
    }

    @Test
    void asyncSendDeliversValueAndRunsCallbackWithResult() {
        producer.asyncSend("LOGIC", "greet", "异步", "LOGIC", "sent");
        verify(logicService, timeout(20000)).run("greet", "异步");
        // The callback logic named sent runs with the JSON of the send result as its text.
        verify(logicService, timeout(20000)).run(eq("sent"), matches(RESULT));
    }

    @Test
    void asyncSendWithoutCallbackRunsNothing() {
        producer.asyncSend("LOGIC", "greet", "无回调", "LOGIC", null);
        verify(logicService, timeout(20000)).run("greet", "无回调");
        // Waits one second and checks that no run happens with a null logic name.
        verify(logicService, after(1000).never()).run(isNull(), anyString());
    }

    @Test
    void sendOnewayDeliversValue() {
        producer.sendOneway("LOGIC", "greet", "单程", "LOGIC");
        verify(logicService, timeout(20000)).run("greet", "单程");
    }

}
