/*
 * Marker type for managers that consume messages; it adds no methods.
 */
package com.zenronix.amqp.client;

public interface AmqpConsumer extends AmqpManager {
}
