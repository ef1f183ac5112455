package com.zenronix.amqp.client;

/**
 * One implementation per type; AmqpFactory selects it by the config's type.
 */
public interface AmqpClientFactory {

    /**
     * 创建消费者
     *
     * @param config
     * @return
     */
    AmqpConsumer createConsumer(AmqpConfig config);


    /**
     * 创建生产者
     *
     * @param config
     * @return
     */
    AmqpProducer createProducer(AmqpConfig config);
}
