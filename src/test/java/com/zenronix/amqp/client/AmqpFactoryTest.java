/*
 * Checks how AmqpFactory registers client factories by type and creates and starts consumers and
 * producers through them. RecordingFactory builds consumers whose start waits on the hold latch,
 * records its thread name with a daemon marker, then counts down started; its producers record
 * their thread and can be told to throw. Producer starts are expected on the calling thread and
 * consumer starts on pooled daemon boot threads, so the tests wait on latches rather than
 * sleeping.
 */
package com.zenronix.amqp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

class AmqpFactoryTest {

    /** Records the thread each start() ran on; blocks in start() until released. */
    public static class RecordingFactory implements AmqpClientFactory {
        /**
         * Copy-on-write because consumer starts append from boot threads while the test thread
         * reads the list.
         */
        final List<String> startThreads = new CopyOnWriteArrayList<>();
        /**
         * Expects one start by default; a test that runs more starts replaces it before
         * registering.
         */
        CountDownLatch started = new CountDownLatch(1);
        /**
         * A zero count lets start pass at once; a test sets it to 1 to hold start until the test
         * releases it, for at most five seconds.
         */
        CountDownLatch hold = new CountDownLatch(0);
        boolean failStart;

        @Override
        public AmqpConsumer createConsumer(AmqpConfig config) {
            return new AbstractAmqpConsumer() {
                @Override
                public void start() throws Exception {
                    hold.await(5, TimeUnit.SECONDS);
                    startThreads.add(Thread.currentThread().getName() + (Thread.currentThread().isDaemon() ? ":daemon" : ""));
                    started.countDown();
                }
            };
        }

        @Override
        public AmqpProducer createProducer(AmqpConfig config) {
            // A local class so one type can both extend AbstractAmqpManager and implement
            // AmqpProducer.
            class Producer extends AbstractAmqpManager implements AmqpProducer {
                @Override
                public void start() throws Exception {
                    startThreads.add(Thread.currentThread().getName());
                    if (failStart) {
                        throw new IllegalStateException("start failed");
                    }
                }

                @Override
                public void push(AmqpMsg msg) {
                }
            }
            return new Producer();
        }
    }

    private static AmqpConfig config(String type) {
        AmqpConfig config = new AmqpConfig();
        config.setType(type);
        return config;
    }

    @Test
    void registersByClassNameClassOrInstanceAndLaterReplaces() throws Exception {
        AmqpFactory factory = new AmqpFactory();
        // A class name, a Class or an instance are all accepted; the first two are expected to
        // yield a new RecordingFactory.
        factory.register("a", RecordingFactory.class.getName());
        factory.register("b", RecordingFactory.class);
        assertTrue(factory.get("a") instanceof RecordingFactory);
        assertTrue(factory.get("b") instanceof RecordingFactory);

        RecordingFactory instance = new RecordingFactory();
        // Registering the same type again replaces the factory registered before it.
        factory.register("a", instance);
        assertSame(instance, factory.get("a"));
    }

    @Test
    void createsThroughTheFactoryOfTheConfigType() {
        AmqpFactory factory = new AmqpFactory();
        factory.register("q", new RecordingFactory());
        assertTrue(factory.createConsumer(config("q")) instanceof AbstractAmqpConsumer);
        assertTrue(factory.createProducer(config("q")) instanceof AmqpProducer);

        // A null config, an empty type and an unregistered type each give null rather than an
        // exception.
        for (AmqpConfig bad : new AmqpConfig[]{null, config(""), config("none")}) {
            assertNull(factory.createConsumer(bad));
            assertNull(factory.createProducer(bad));
        }
    }

    @Test
    void startProducerStartsOnCallerThreadAndSwallowsErrors() {
        AmqpFactory factory = new AmqpFactory();
        RecordingFactory client = new RecordingFactory();
        factory.register("q", client);

        factory.startProducer(config("q"));
        assertEquals(List.of(Thread.currentThread().getName()), client.startThreads);

        client.failStart = true;
        // The producer's start throws, yet startProducer still returns the producer, and the
        // second recorded thread name shows start did run.
        assertTrue(factory.startProducer(config("q")) instanceof AmqpProducer);
        assertEquals(2, client.startThreads.size());
        // Passes as long as start with a null argument returns without throwing.
        factory.start(null);
    }

    @Test
    void startConsumerReturnsAtOnceAndStartsOnDaemonBootThread() throws Exception {
        AmqpFactory factory = new AmqpFactory();
        RecordingFactory client = new RecordingFactory();
        client.hold = new CountDownLatch(1);
        factory.register("q", client);

        assertTrue(factory.startConsumer(config("q")) instanceof AbstractAmqpConsumer);
        // startConsumer has already returned while start is still blocked on hold, so nothing is
        // recorded yet.
        assertTrue(client.startThreads.isEmpty());
        client.hold.countDown();
        assertTrue(client.started.await(5, TimeUnit.SECONDS));
        // The default boot pool names threads AmqpClientBoot followed by a number from 1, and they
        // are daemon threads.
        assertEquals(List.of("AmqpClientBoot-1:daemon"), client.startThreads);
    }

    @Test
    void bootPoolUsesSetNameAndRunsMoreStartsThanThreads() throws Exception {
        AmqpFactory factory = new AmqpFactory();
        factory.setName("Boot");
        // With a single boot thread, the three starts queue up and run one after another on
        // Boot-1.
        factory.setBootThread(1);
        RecordingFactory client = new RecordingFactory();
        client.started = new CountDownLatch(3);
        factory.register("q", client);

        for (int i = 0; i < 3; i++) {
            factory.startConsumer(config("q"));
        }
        assertTrue(client.started.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("Boot-1:daemon", "Boot-1:daemon", "Boot-1:daemon"), client.startThreads);
    }
}
