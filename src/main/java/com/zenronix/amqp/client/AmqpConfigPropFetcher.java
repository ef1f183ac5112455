package com.zenronix.amqp.client;

/**
 * 用于获取配置中心上的配置属性
 */
public interface AmqpConfigPropFetcher {
    /**
     * 获取属性值
     *
     * @param configKey 在配置类的键
     * @param propKey   属性的键
     * @return 返回属性的值
     */
    String fetch(String configKey, String propKey);

    /**
     * 获取属性值
     *
     * @param key 在配置类的键
     * @return 返回配置类的值
     */
    String fetch(String key);
}
