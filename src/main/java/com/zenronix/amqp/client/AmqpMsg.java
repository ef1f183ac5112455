package com.zenronix.amqp.client;

/**
 * MQ 消息,由生产者写出,交给处理器和拦截器
 */
public class AmqpMsg {
}
