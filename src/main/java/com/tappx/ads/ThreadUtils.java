/*
 * Static helpers for checking for the main thread and handing work to it, all sharing one handler
 * on the main looper.
 */
package com.tappx.ads;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

public abstract class ThreadUtils {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }

    public static void postToMainThread(Runnable action) {
        mainHandler.post(action);
    }

    /**
     * On the main thread the action runs inline; otherwise it is posted and this returns before it
     * runs.
     */
    public static void runOnMainThread(Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            postToMainThread(action);
        }
    }

    /**
     * Starts the task on the shared thread pool. When called elsewhere it first hops to the main
     * thread, since AsyncTask execution must be invoked from the main thread.
     */
    public static void executeAsync(
            final AsyncTask asyncTask,
            final Object... params
    ) {
        final Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
        if (isMainThread()) {
            asyncTask.executeOnExecutor(executor, params);
        } else {
            mainHandler.post(new Runnable() {

                @SuppressWarnings("unchecked")
                @Override
                public void run() {
                    asyncTask.executeOnExecutor(executor, params);
                }
            });
        }
    }
}
