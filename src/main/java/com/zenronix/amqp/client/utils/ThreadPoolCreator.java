package com.zenronix.amqp.client.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 创建固定线程数的线程池
 */
public class ThreadPoolCreator {

    /**
     * 创建线程池
     *
     * @param name   线程名前缀,后接序号
     * @param thread 线程数
     * @param queue  队列长度,0 或更小时不限长度
     * @return
     */
    public static ExecutorService createPool(String name, int thread, int queue) {
        BlockingQueue<Runnable> workQueue = queue > 0 ? new LinkedBlockingQueue<>(queue) : new LinkedBlockingQueue<>();
        AtomicInteger number = new AtomicInteger();
        // Daemon threads, so the pool never keeps the JVM alive.
        return new ThreadPoolExecutor(thread, thread, 0L, TimeUnit.MILLISECONDS, workQueue, r -> {
            Thread t = new Thread(r, name + "-" + number.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }
}
