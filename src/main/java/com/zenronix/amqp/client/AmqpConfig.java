/*
 * Holds one MQ client's settings: key, type and group, the property fetcher and local properties,
 * consumer thread and queue counts, the message handler and its interceptors.
 */
package com.zenronix.amqp.client;

import java.util.List;
import java.util.Properties;

import lombok.Data;

/**
 * mq 客户端的配置,AmqpFactory 按 type 选择客户端工厂
 */
@Data
public class AmqpConfig {
    private String key;
    private String type;
    private String group;
    private AmqpConfigPropFetcher fetcher;
    private Properties properties;
    private int consumerThread;
    private int consumerQueue;
    private AmqpMsgHandler handler;
    private List<AmqpConsumerInterceptor> interceptors;
}
