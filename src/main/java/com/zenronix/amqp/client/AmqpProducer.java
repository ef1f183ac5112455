package com.zenronix.amqp.client;

/**
 * A manager that also sends messages through push.
 */
public interface AmqpProducer extends AmqpManager {
    /**
     * 写出 MQ 消息
     *
     * @param msg
     */
    void push(AmqpMsg msg);
}
