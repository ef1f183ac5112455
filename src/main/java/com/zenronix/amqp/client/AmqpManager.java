package com.zenronix.amqp.client;

/**
 * mq 的客户端管理
 */
public interface AmqpManager {
    /**
     * 初始化
     *
     * @param config 关联的配置
     */
    void init(AmqpConfig config);

    /**
     * 启动
     */
    void start() throws Exception;

    /**
     * 关闭
     */
    void close() throws Exception;

}
