/*
 * Base for network tasks that all run on one shared thread pool and hand results back through a
 * shared main-thread Handler. execute submits the task unless the pool has been shut down.
 * shutdown stops the pool for every subclass, waiting up to five seconds before forcing it to
 * stop.
 */
package com.calsavex.ads.network;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

public abstract class AbstractRequestTask implements Runnable {
    protected final Request request;

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The pool grows past its 10 core threads toward 64 only once the 200-slot queue is full;
     * beyond that, CallerRunsPolicy runs the task on the calling thread, so execute can block its
     * caller. Idle threads above the core count end after 60 seconds.
     */
    protected static final ExecutorService EXECUTOR = new ThreadPoolExecutor(
            10,
            64,
            60L, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(200),
            new ThreadPoolExecutor.CallerRunsPolicy());

    AbstractRequestTask(Request request) {
        this.request = request;
    }

    public static void shutdown(){
        // A repeated call does nothing; the pool is static and never rebuilt, so after shutdown
        // every later execute returns without running its task.
        if (!EXECUTOR.isShutdown()){
            EXECUTOR.shutdown();
            try {
                if (!EXECUTOR.awaitTermination(5, TimeUnit.SECONDS)) {
                    EXECUTOR.shutdownNow();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Forces the stop and restores the interrupt flag so the caller can still see the
                // interruption.
                EXECUTOR.shutdownNow();
                Thread.currentThread().interrupt();
            }
        }
    }


    public void execute() {
        if (EXECUTOR.isShutdown()) {
            return;
        }
        try {
            EXECUTOR.execute(this);
        } catch (RejectedExecutionException e) {
            e.printStackTrace();
        }
    }

    protected Handler getMainHandler() {
        return mainHandler;
    }
}
