/*
 * Starts the embedded RocketMQ, passes its address and the producer group to Spring Boot, and
 * sends to topic LOGIC in sync, async and one-way modes. The last send names logic that does not
 * exist.
 */
package com.af.v4.system.common;

import com.af.v4.system.common.mq.RocketMQProducer;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 示例：启动进程内 RocketMQ 与本模块，发送消息，由逻辑脚本打印所收内容
 */
@SpringBootApplication
public class Example {

    public static void main(String[] args) throws Exception {
        ConfigurableApplicationContext context = SpringApplication.run(Example.class,
                "--rocketmq.name-server=" + EmbeddedRocketMQ.start(),
                "--rocketmq.producer.group=example", "--spring.application.name=example");
        RocketMQProducer producer = context.getBean(RocketMQProducer.class);
        System.out.println("syncSend: " + producer.syncSend("LOGIC", "greet", "同步", "LOGIC"));
        // The final argument names the logic to run as the callback.
        producer.asyncSend("LOGIC", "greet", "异步", "LOGIC", "sent");
        producer.sendOneway("LOGIC", "greet", "单程", "LOGIC");
        producer.syncSend("LOGIC", "nothing", "无此逻辑", "LOGIC");
        // Waits five seconds so deliveries can finish, then the exit code from
        // SpringApplication.exit ends the JVM.
        Thread.sleep(5000);
        System.exit(SpringApplication.exit(context));
    }

}
