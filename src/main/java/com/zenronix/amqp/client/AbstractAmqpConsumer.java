/*
 * Base consumer that wraps a message handler in an ordered chain of interceptors. init runs the
 * manager setup, takes the handler from the config, and sorts the configured interceptors once.
 * handle then runs each before hook in order and calls the handler only if no hook vetoes. It
 * passes the handler's result to every after hook. init must run before handle, because both the
 * handler and the chain come from it.
 */
package com.zenronix.amqp.client;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public abstract class AbstractAmqpConsumer extends AbstractAmqpManager implements AmqpConsumer {
    private static final Logger log = LoggerFactory.getLogger(AbstractAmqpConsumer.class);
    protected AmqpMsgHandler handler;
    protected List<AmqpConsumerInterceptor> interceptors;


    @Override
    public void init(AmqpConfig config) {
        super.init(config);
        this.handler = config.getHandler();
        initInterceptor(config);
    }

    private void initInterceptor(AmqpConfig config) {
        List<AmqpConsumerInterceptor> interceptors = config.getInterceptors();
        if (interceptors == null || interceptors.isEmpty()) {
            return;
        }
        //提前排序,避免每次都排除数
        interceptors.sort((o1, o2) -> {
            // Null entries rank as Integer.MAX_VALUE so they sort last: orders [3, null, 1] become
            // [1, 3, null], and Integer.compare avoids the overflow that subtracting MAX_VALUE
            // would cause.
            int o1Order = o1 == null ? Integer.MAX_VALUE : o1.getOrder();
            int o2Order = o2 == null ? Integer.MAX_VALUE : o2.getOrder();
            return Integer.compare(o1Order, o2Order);
        });
        // The config's own list is sorted in place and kept; with no interceptors the field keeps
        // its earlier value.
        this.interceptors = interceptors;
    }

    @Override
    public void start() throws Exception {
        log.info("AmqpConsumer {} {} start", key, type);
    }

    @Override
    public void close() {
        log.info("AmqpConsumer {} {} close", key, type);
    }

    /**
     * 处理消息
     *
     * @param msg
     * @return
     */
    protected boolean handle(AmqpMsg msg) throws Exception {
        // A veto makes this report true without calling the handler or any after hook; an
        // exception from the handler also skips the after hooks.
        if (invokeBefore(msg)) {
            return true;
        }
        boolean handle = handler.handle(msg);
        invokeAfter(msg, handle);
        return handle;
    }

    private void invokeAfter(AmqpMsg msg, boolean handle) {
        if (interceptors == null || interceptors.isEmpty()) {
            return;
        }
        for (AmqpConsumerInterceptor interceptor : interceptors) {
            if (interceptor != null) {
                interceptor.after(handler, msg, handle);
            }
        }
    }

    //返回true,代表提前返回,不再继续处理
    private boolean invokeBefore(AmqpMsg msg) {
        if (interceptors == null || interceptors.isEmpty()) {
            return false;
        }
        for (AmqpConsumerInterceptor interceptor : interceptors) {
            if (interceptor != null && !interceptor.before(handler, msg)) {
                return true;
            }
        }
        return false;
    }

}
