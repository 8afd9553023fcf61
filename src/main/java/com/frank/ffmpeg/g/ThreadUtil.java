/*
 * Starts each task on its own new single-thread executor and returns that executor. The caller
 * owns it and must shut it down, or its idle thread stays alive.
 */
package com.frank.ffmpeg.g;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Description: 线程池
 */
public class ThreadUtil {

    /**
     * 来一次创建一个new线程。
     *
     * @param runnable
     */
    public static ExecutorService runOnSingleThread(Runnable runnable) {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        executorService.submit(runnable);
        return executorService;
    }
}
