package com.zenronix.amqp.client;

/**
 * 用于消费 AmqpMsg 的处理器
 */
public interface AmqpMsgHandler {

    /**
     * 处理消息
     *
     * @param msg
     * @return
     */
    boolean handle(AmqpMsg msg);
}
