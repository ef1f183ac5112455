/*
 * Checks what AbstractAmqpManager.init copies from AmqpConfig and how it fills properties through
 * the fetcher. MapFetcher answers by property key from a map and records each configKey/propKey
 * pair it is asked, so tests can see which lookups happened and in what order. Manager declares
 * four init keys covering a locally set value, a locally empty one, an absent one, and one whose
 * fetched value is empty.
 */
package com.zenronix.amqp.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class AbstractAmqpManagerTest {

    /** Answers from a map and records every (configKey, propKey) asked. */
    static class MapFetcher implements AmqpConfigPropFetcher {
        final Map<String, String> values;
        final List<String> asked = new ArrayList<>();

        MapFetcher(Map<String, String> values) {
            this.values = values;
        }

        @Override
        public String fetch(String configKey, String propKey) {
            asked.add(configKey + "/" + propKey);
            // The config key is only recorded; the answer depends on the property key alone, and
            // keys not in the map give null.
            return values.get(propKey);
        }

        @Override
        public String fetch(String key) {
            return null;
        }
    }

    static class Manager extends AbstractAmqpManager {
        @Override
        protected String[] getInitPropKeys() {
            // The asked list is later compared in this order, minus the keys that already had a
            // value.
            return new String[]{"kept", "empty", "missing", "blank"};
        }
    }

    @Test
    void initReadsConfigAndFetchesOnlyMissingOrEmptyKeys() {
        MapFetcher fetcher = new MapFetcher(Map.of("kept", "remote", "empty", "e", "missing", "m", "blank", ""));
        Properties properties = new Properties();
        properties.setProperty("kept", "local");
        properties.setProperty("empty", "");
        AmqpConfig config = new AmqpConfig();
        config.setKey("k");
        config.setType("t");
        config.setGroup("g");
        config.setFetcher(fetcher);
        config.setProperties(properties);

        Manager manager = new Manager();
        manager.init(config);

        assertEquals(List.of("k", "t", "g"), List.of(manager.getKey(), manager.getType(), manager.getGroup()));
        assertSame(fetcher, manager.getFetcher());
        assertSame(properties, manager.getProperties());
        // "kept" is never fetched because it has a non-empty local value, while "empty" is fetched
        // because an empty string counts as missing.
        assertEquals(List.of("k/empty", "k/missing", "k/blank"), fetcher.asked);
        assertEquals("local", properties.getProperty("kept"));
        assertEquals("e", properties.getProperty("empty"));
        assertEquals("m", properties.getProperty("missing"));
        // The fetcher returned an empty string for "blank", and init leaves the key unset rather
        // than storing it.
        assertFalse(properties.containsKey("blank"));
    }

    @Test
    void getPropValueFetchesOnEveryCallAndStoresNothing() {
        MapFetcher fetcher = new MapFetcher(Map.of("p", "v"));
        AmqpConfig config = new AmqpConfig();
        config.setKey("k");
        config.setFetcher(fetcher);
        AbstractAmqpManager manager = new AbstractAmqpManager() {
        };
        manager.init(config);

        assertEquals("v", manager.getPropValue("p"));
        assertEquals("v", manager.getPropValue("p"));
        assertNull(manager.getPropValue("other"));
        assertEquals(List.of("k/p", "k/p", "k/other"), fetcher.asked);
        // Equal to an empty Properties, so init gave the config a properties object although none
        // was set, and getPropValue stored nothing in it.
        assertEquals(new Properties(), config.getProperties());
    }

    @Test
    void consumerThreadAndQueueFallBackForZeroOrLess() {
        AmqpConfig config = new AmqpConfig();
        AbstractAmqpManager manager = new AbstractAmqpManager() {
        };
        manager.init(config);
        // With both counts left at 0, the manager reports 8 threads and a queue of 10000.
        assertEquals(8, manager.getConsumerThread());
        assertEquals(10000, manager.getConsumerQueue());

        // The getters read the config each time, so changes after init show up: a positive thread
        // count is used as is, and -1 falls back to 10000.
        config.setConsumerThread(3);
        config.setConsumerQueue(-1);
        assertEquals(3, manager.getConsumerThread());
        assertEquals(10000, manager.getConsumerQueue());
    }
}
