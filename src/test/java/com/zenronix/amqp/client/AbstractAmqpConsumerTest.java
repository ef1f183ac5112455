/*
 * Checks how AbstractAmqpConsumer.handle wraps the configured handler with interceptors. Each fake
 * interceptor and the handler append to the shared calls list, so each test compares the recorded
 * order of before, handler and after steps. The first test expects init to sort the config's
 * interceptor list in place by order, with null entries last, and the consumer to keep using that
 * same list.
 */
package com.zenronix.amqp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class AbstractAmqpConsumerTest {

    private final List<String> calls = new ArrayList<>();

    /**
     * Builds an interceptor whose before returns pass and whose after logs the handle flag it is
     * given, such as "after first true".
     */
    private AmqpConsumerInterceptor interceptor(String name, int order, boolean pass) {
        return new AmqpConsumerInterceptor() {
            @Override
            public int getOrder() {
                return order;
            }

            @Override
            public boolean before(AmqpMsgHandler handler, AmqpMsg msg) {
                calls.add("before " + name);
                return pass;
            }

            @Override
            public void after(AmqpMsgHandler handler, AmqpMsg msg, boolean handle) {
                calls.add("after " + name + " " + handle);
            }
        };
    }

    private AbstractAmqpConsumer consumer(boolean result, AmqpConsumerInterceptor... interceptors) {
        AmqpConfig config = new AmqpConfig();
        // The handler logs its call and returns result, because add on an ArrayList returns true,
        // so the && yields result unchanged.
        config.setHandler(msg -> calls.add("handler") && result);
        config.setInterceptors(new ArrayList<>(Arrays.asList(interceptors)));
        AbstractAmqpConsumer consumer = new AbstractAmqpConsumer() {
        };
        consumer.init(config);
        return consumer;
    }

    @Test
    void handleRunsInterceptorsInOrderAroundHandler() throws Exception {
        AmqpConsumerInterceptor second = interceptor("second", 2, true);
        AmqpConsumerInterceptor first = interceptor("first", 1, true);
        // The null entry is expected to sort after both interceptors and to be passed over when
        // handling, since no call is logged for it.
        AbstractAmqpConsumer consumer = consumer(true, second, null, first);

        List<AmqpConsumerInterceptor> sorted = consumer.getConfig().getInterceptors();
        assertSame(sorted, consumer.getInterceptors());
        assertEquals(Arrays.asList(first, second, null), sorted);
        assertTrue(consumer.handle(new AmqpMsg()));
        assertEquals(List.of("before first", "before second", "handler", "after first true", "after second true"), calls);
    }

    @Test
    void falseBeforeStopsRestSkipsHandlerAndAfterAndCountsAsHandled() throws Exception {
        AbstractAmqpConsumer consumer = consumer(false, interceptor("stop", 1, false), interceptor("later", 2, true));

        // handle returns true here even though the handler would have returned false, because the
        // handler never ran.
        assertTrue(consumer.handle(new AmqpMsg()));
        assertEquals(List.of("before stop"), calls);
    }

    @Test
    void afterGetsFalseHandlerResultWhichHandleReturns() throws Exception {
        AbstractAmqpConsumer consumer = consumer(false, interceptor("only", 1, true));

        // When every before passes, handle returns the handler's own result, and each after
        // receives that same value.
        assertFalse(consumer.handle(new AmqpMsg()));
        assertEquals(List.of("before only", "handler", "after only false"), calls);
    }
}
