/*
 * Shows how a custom client type is wired into AmqpFactory: the factory is registered by class
 * name, one config carries the handler, a property fetcher and one interceptor, and that same
 * config starts a consumer and then a producer. InMemoryClientFactory keeps the consumer it last
 * created, so a producer made afterward can call its handle directly. The four pushed texts cover
 * a handled message, one the handler rejects, one the interceptor stops, and another handled one.
 */
package com.zenronix.amqp.client.example;

import java.util.ArrayList;
import java.util.List;

import com.zenronix.amqp.client.AbstractAmqpConsumer;
import com.zenronix.amqp.client.AbstractAmqpManager;
import com.zenronix.amqp.client.AmqpClientFactory;
import com.zenronix.amqp.client.AmqpConfig;
import com.zenronix.amqp.client.AmqpConfigPropFetcher;
import com.zenronix.amqp.client.AmqpConsumer;
import com.zenronix.amqp.client.AmqpConsumerInterceptor;
import com.zenronix.amqp.client.AmqpFactory;
import com.zenronix.amqp.client.AmqpMsg;
import com.zenronix.amqp.client.AmqpMsgHandler;
import com.zenronix.amqp.client.AmqpProducer;

/**
 * Example of a caller. The in-memory consumer and producer below stand in for a real queue:
 * the producer hands each pushed message straight to the consumer's handle.
 */
public class InMemoryExample {

    public static class TextMsg extends AmqpMsg {
        final String text;

        TextMsg(String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    public static class InMemoryConsumer extends AbstractAmqpConsumer {
        @Override
        protected String[] getInitPropKeys() {
            // Asks init to fill "endpoint"; since the config sets no properties, the fetcher in
            // main supplies it.
            return new String[]{"endpoint"};
        }

        @Override
        public boolean handle(AmqpMsg msg) throws Exception {
            return super.handle(msg);
        }
    }

    public static class InMemoryProducer extends AbstractAmqpManager implements AmqpProducer {
        private final InMemoryConsumer consumer;

        InMemoryProducer(InMemoryConsumer consumer) {
            this.consumer = consumer;
        }

        @Override
        public void push(AmqpMsg msg) {
            try {
                // Prints the result of handle; a checked exception from handle is rethrown wrapped
                // in IllegalStateException because this push declares none.
                System.out.println("handle(" + msg + ") returned " + consumer.handle(msg));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static class InMemoryClientFactory implements AmqpClientFactory {
        /**
         * Set by createConsumer and read by createProducer, so a consumer must be created first or
         * the producer holds null.
         */
        private InMemoryConsumer consumer;

        @Override
        public AmqpConsumer createConsumer(AmqpConfig config) {
            consumer = new InMemoryConsumer();
            consumer.init(config);
            return consumer;
        }

        @Override
        public AmqpProducer createProducer(AmqpConfig config) {
            InMemoryProducer producer = new InMemoryProducer(consumer);
            producer.init(config);
            return producer;
        }
    }

    public static void main(String[] args) throws Exception {
        AmqpFactory factory = new AmqpFactory();
        // Registered by class name, so AmqpFactory creates the client factory instance itself.
        factory.register("memory", InMemoryClientFactory.class.getName());

        List<String> received = new ArrayList<>();
        AmqpConfig config = new AmqpConfig();
        config.setKey("orders");
        config.setType("memory");
        // Records every text, then returns false only for the empty one, so its after sees false
        // and handle returns false.
        config.setHandler(msg -> received.add(msg.toString()) && !msg.toString().isEmpty());
        config.setFetcher(new AmqpConfigPropFetcher() {
            @Override
            public String fetch(String configKey, String propKey) {
                return "memory://" + configKey + "/" + propKey;
            }

            @Override
            public String fetch(String key) {
                return null;
            }
        });
        List<AmqpConsumerInterceptor> interceptors = new ArrayList<>();
        interceptors.add(new AmqpConsumerInterceptor() {
            @Override
            public int getOrder() {
                return 0;
            }

            @Override
            public boolean before(AmqpMsgHandler handler, AmqpMsg msg) {
                // Messages starting with "skip" are stopped here.
                return !msg.toString().startsWith("skip");
            }

            @Override
            public void after(AmqpMsgHandler handler, AmqpMsg msg, boolean handle) {
                System.out.println("after(" + msg + ", " + handle + ")");
            }
        });
        config.setInterceptors(interceptors);

        // startConsumer returns the created consumer at once, so the client factory's consumer
        // field is set before startProducer builds the producer.
        factory.startConsumer(config);
        AmqpProducer producer = factory.startProducer(config);
        for (String text : new String[]{"order-1", "", "skip-me", "order-2"}) {
            // Traced through the interceptor and handler: "order-1" returns true, "" reaches the
            // handler and returns false, "skip-me" is stopped by before and returns true without
            // the handler, and "order-2" returns true.
            producer.push(new TextMsg(text));
        }
        // Prints [order-1, , order-2], because the skipped text never reached the handler.
        System.out.println("handler received " + received);
        System.out.println("fetched endpoint = " + config.getProperties().getProperty("endpoint"));
    }
}
