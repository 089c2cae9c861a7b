/*
 * One eagerly created instance wraps a single-thread executor, so tasks never overlap and a slow
 * task delays all later ones. The thread is named pkx-task and marked daemon, so it does not hold
 * the JVM open.
 */
package com.galvotor.proguard;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Runs the SDK's background work on one thread, in the order it was handed in. */
public class TaskExecutor {
    private static final TaskExecutor instance = new TaskExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "pkx-task");
            thread.setDaemon(true);
            return thread;
        }
    });

    public static TaskExecutor getInstance() {
        return instance;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
