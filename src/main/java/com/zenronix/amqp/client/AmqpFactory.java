/*
 * Registry that maps a config's type string to the client factory that builds its consumers and
 * producers, and starts what they build. Lookups go through getFactory, which logs a warning and
 * yields null for a null config, an empty type or an unregistered type. Consumers start on a
 * thread pool built by init, or by startAsync on first use. Producers start on the caller's
 * thread. Set name and bootThread before the pool exists, because later changes do not reach it.
 */
package com.zenronix.amqp.client;

import com.zenronix.amqp.client.utils.ThreadPoolCreator;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AmqpFactory {

    private static final Logger log = LoggerFactory.getLogger(AmqpFactory.class);

    private static final String DEFAULT_NAME = "AmqpClientBoot";
    private static final int DEFAULT_BOOT_THREAD = 64;
    private static final int DEFAULT_BOOT_QUEUE = 0;


    private String name;
    private int bootThread;
    private ExecutorService service;
    private final ConcurrentMap<String, AmqpClientFactory> clientFactory = new ConcurrentHashMap<>();


    /**
     * A null or empty name becomes AmqpClientBoot and a thread count below 1 becomes 64, so
     * bootThread 0 gives 64 threads and 16 gives 16.
     */
    public void init() {
        service = ThreadPoolCreator.createPool(
                name == null || name.length() == 0 ? DEFAULT_NAME : name,
                bootThread < 1 ? DEFAULT_BOOT_THREAD : bootThread,
                DEFAULT_BOOT_QUEUE);
    }

    /**
     * The named class must implement AmqpClientFactory and have an accessible no-argument
     * constructor, as Class.newInstance requires.
     */
    public void register(String type, String factoryClass) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        register(type, (Class<? extends AmqpClientFactory>) Class.forName(factoryClass));
    }

    public void register(String type, Class<? extends AmqpClientFactory> clazz) throws IllegalAccessException, InstantiationException {
        register(type, clazz.newInstance());
    }

    public void register(String type, AmqpClientFactory factory) {
        // Registering a type again replaces the earlier factory.
        clientFactory.put(type, factory);
    }

    public AmqpClientFactory get(String type) {
        return clientFactory.get(type);
    }


    public AmqpConsumer createConsumer(AmqpConfig config) {
        AmqpClientFactory factory = getFactory(config, "createConsumer");
        if (factory == null) {
            return null;
        }
        return factory.createConsumer(config);
    }

    private AmqpClientFactory getFactory(AmqpConfig config, String logTitle) {
        if (config == null) {
            log.warn("{} fail by null config", logTitle);
            return null;
        }
        String type = config.getType();
        if (type == null || type.length() == 0) {
            log.warn("{} fail by null type config = {}", logTitle, config);
            return null;
        }
        AmqpClientFactory factory = get(type);
        if (factory == null) {
            log.warn("{} fail factory not found config = {}", logTitle, config);
            return null;
        }
        return factory;
    }

    public AmqpProducer createProducer(AmqpConfig config) {
        AmqpClientFactory factory = getFactory(config, "createProducer");
        if (factory == null) {
            return null;
        }
        return factory.createProducer(config);
    }

    /**
     * Returns once the start is queued, so the consumer may not be running yet; a null consumer is
     * still submitted and start ignores it.
     */
    public AmqpConsumer startConsumer(AmqpConfig config) {
        AmqpConsumer consumer = createConsumer(config);
        startAsync(consumer);
        return consumer;
    }

    public AmqpProducer startProducer(AmqpConfig config) {
        AmqpProducer producer = createProducer(config);
        // Runs on the caller's thread, and the producer is returned even if starting failed.
        start(producer);
        return producer;
    }

    public void startAsync(AmqpManager manager) {
        if (service == null) {
            init();
        }
        service.execute(() -> start(manager));
    }


    public void start(AmqpManager manager) {
        if (manager == null) {
            return;
        }
        try {
            log.info("Amqp start {}", manager);
            manager.start();
            log.info("Amqp started {}", manager);
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so callers cannot tell a failed start from a
            // successful one.
            log.error("Amqp started {} error", manager, e);
        }
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBootThread() {
        return bootThread;
    }

    public void setBootThread(int bootThread) {
        this.bootThread = bootThread;
    }
}
