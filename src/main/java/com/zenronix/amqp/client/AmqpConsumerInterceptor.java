package com.zenronix.amqp.client;

/**
 * 消费拦截器,方便在消费前/后进行一些处理操作
 */
public interface AmqpConsumerInterceptor {

    /**
     * 优先级,值越小越先执行
     *
     * @return
     */
    int getOrder();

    /**
     * 处理之前被执行
     *
     * @param handler
     * @param msg
     * @return 返回false,不允许往下处理
     */
    boolean before(AmqpMsgHandler handler, AmqpMsg msg);

    /**
     * 处理成功或者失败之后被执行
     *
     * @param handler 真实消费者
     * @param msg     消息
     * @param handle  消费是否成功
     */
    void after(AmqpMsgHandler handler, AmqpMsg msg, boolean handle);
}
