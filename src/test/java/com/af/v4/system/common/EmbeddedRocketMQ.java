package com.af.v4.system.common;

import java.nio.file.Files;

import org.apache.rocketmq.broker.BrokerController;
import org.apache.rocketmq.common.BrokerConfig;
import org.apache.rocketmq.common.MQVersion;
import org.apache.rocketmq.common.TopicConfig;
import org.apache.rocketmq.common.namesrv.NamesrvConfig;
import org.apache.rocketmq.namesrv.NamesrvController;
import org.apache.rocketmq.remoting.netty.NettyClientConfig;
import org.apache.rocketmq.remoting.netty.NettyServerConfig;
import org.apache.rocketmq.remoting.protocol.RemotingCommand;
import org.apache.rocketmq.store.config.MessageStoreConfig;

/**
 * 进程内真实的 RocketMQ NameServer 与 Broker（127.0.0.1，系统分配端口），已建主题 LOGIC
 */
public final class EmbeddedRocketMQ {

    /** 启动并返回 NameServer 地址 */
    public static String start() throws Exception {
        System.setProperty(RemotingCommand.REMOTING_VERSION_KEY, Integer.toString(MQVersion.CURRENT_VERSION));
        NettyServerConfig namesrvNetty = new NettyServerConfig();
        // Port 0 lets the system choose a free port, and the chosen port is read back after start.
        namesrvNetty.setListenPort(0);
        NamesrvController namesrv = new NamesrvController(new NamesrvConfig(), namesrvNetty);
        namesrv.initialize();
        namesrv.start();
        String nameServer = "127.0.0.1:" + namesrv.getRemotingServer().localListenPort();

        MessageStoreConfig store = new MessageStoreConfig();
        // Each call uses a new temporary directory, so separate runs share no stored messages.
        store.setStorePathRootDir(Files.createTempDirectory("rocketmq").toString());
        // 16 << 20 is 16 MiB for each commit log file.
        store.setMappedFileSizeCommitLog(16 << 20);
        store.setHaListenPort(0);
        store.setTimerWheelEnable(false);
        BrokerConfig config = new BrokerConfig();
        config.setNamesrvAddr(nameServer);
        config.setBrokerIP1("127.0.0.1");
        NettyServerConfig brokerNetty = new NettyServerConfig();
        brokerNetty.setListenPort(0);
        BrokerController broker = new BrokerController(config, brokerNetty, new NettyClientConfig(), store);
        broker.initialize();
        broker.start();
        // Topic LOGIC gets 4 read queues and 4 write queues.
        broker.getTopicConfigManager().updateTopicConfig(new TopicConfig("LOGIC", 4, 4));
        broker.registerBrokerAll(true, false, true);
        return nameServer;
    }

}
