/*
 * Shared setup for producers and consumers. init copies key, type, group and fetcher from the
 * config and makes sure the config holds a Properties object. It then preloads the property keys a
 * subclass names in getInitPropKeys, filling any missing ones from the fetcher. getPropValue later
 * looks values up the same way but does not store what it fetches.
 */
package com.zenronix.amqp.client;

import java.util.Properties;

import lombok.Data;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * mq 客户端管理的基础实现
 */
@Data
public abstract class AbstractAmqpManager implements AmqpManager {
    private static final Logger log = LoggerFactory.getLogger(AbstractAmqpManager.class);
    private static final int DEFAULT_CONSUMER_THREAD = 8;
    private static final int DEFAULT_CONSUMER_QUEUE = 10000;


    protected AmqpConfig config;
    protected String key;
    protected String type;
    protected String group;
    protected AmqpConfigPropFetcher fetcher;


    @Override
    public void init(AmqpConfig config) {
        this.config = config;
        this.key = config.getKey();
        this.type = config.getType();
        this.group = config.getGroup();
        this.fetcher = config.getFetcher();
        //创建属性信息
        config.setProperties(createProperties(config));
        // Must follow setProperties, because initPropValue reads config.getProperties() directly
        // and would fail on null.
        initProperties();
    }

    @Override
    public void start() throws Exception {
        log.info("AmqpManager {} {} start", key, type);
    }

    @Override
    public void close() {
        log.info("AmqpManager {} {} close", key, type);
    }


    /**
     * 得到消费者线程数
     *
     * @return
     */
    protected int getConsumerThread() {
        int consumeThread = getConfig().getConsumerThread();
        // Zero or negative falls back to 8, so 0 gives 8 and 4 gives 4.
        return consumeThread <= 0 ? DEFAULT_CONSUMER_THREAD : consumeThread;
    }

    protected int getConsumerQueue() {
        int consumerQueue = getConfig().getConsumerQueue();
        // Same rule, with 10000 as the default.
        return consumerQueue <= 0 ? DEFAULT_CONSUMER_QUEUE : consumerQueue;
    }

    /**
     * 创建属性
     *
     * @param config
     * @return
     */
    protected Properties createProperties(AmqpConfig config) {
        Properties properties = config.getProperties();
        if (properties == null) {
            properties = new Properties();
        }
        return properties;
    }

    /**
     * 获得属性信息
     *
     * @return
     */
    protected Properties getProperties() {
        return config.getProperties();
    }

    /**
     * 得到预设属性信息
     *
     * @return
     */
    protected String[] getInitPropKeys() {
        // Null means nothing to preload; subclasses return the keys that initProperties should
        // fill.
        return null;
    }

    //初始化属性信息
    protected void initProperties() {
        String[] propKeys = getInitPropKeys();
        if (propKeys == null || propKeys.length == 0) {
            return;
        }
        for (String key : propKeys) {
            initPropValue(key);
        }
    }

    protected void initPropValue(String key) {
        Properties properties = config.getProperties();
        String value = properties.getProperty(key);
        if (isEmpty(value) && fetcher != null) {
            //属性缺失,从配置中心读取
            value = fetcher.fetch(config.getKey(), key);
            // Only a non-empty fetched value is stored, so a key the fetcher cannot supply stays
            // absent and getPropValue asks for it again.
            if (!isEmpty(value)) {
                properties.put(key, value);
            }
        }
    }

    protected String getPropValue(String key) {
        Properties properties = config.getProperties();
        String value = properties.getProperty(key);
        if (isEmpty(value) && fetcher != null) {
            // The fetched value is returned but not cached, so every call for a missing key
            // reaches the fetcher, and the result may be null.
            value = fetcher.fetch(config.getKey(), key);
        }
        return value;
    }

    private boolean isEmpty(String value) {
        // Whitespace-only values count as present.
        return value == null || value.length() == 0;
    }

}
