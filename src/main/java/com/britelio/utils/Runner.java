package com.britelio.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work off the UI thread. Every task gets a thread of its own, since some never end.
 */
public class Runner {

    public interface RunnerListener {
        void completed();
    }

    public static void run(Runnable runnable) {
        new Thread(runnable, "Runner").start();
    }

    /** The listener is told on the same worker thread, once the runnable has returned. */
    public static void run(final Runnable runnable, final RunnerListener listener) {
        run(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                listener.completed();
            }
        });
    }

    public static void runAsync(Runnable runnable) {
        run(runnable);
    }

    public static void runDelayed(final Runnable runnable, long delayMs) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Runner.run(runnable);
            }
        }, delayMs);
    }
}
