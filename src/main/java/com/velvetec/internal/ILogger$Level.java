/*
 * Lazily creates one shared set of three executors and returns them through the three interface
 * getters: a single-thread executor, a fixed-size pool and an executor that posts to the main
 * thread. getInstance builds the shared instance on its first call. It reflectively reads a pool
 * size from a static getGeolocationReason method on a class resolved through
 * com.velvetec.client.valueOf.CancelReason, raises that size to at least 2, stores it in poolSize
 * and only then runs the default constructor, which reads poolSize.
 */
package com.velvetec.internal;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewConfiguration;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ILogger$Level implements WarmingUpLocationProvidersService {
    /**
     * Null until the first getInstance call; later calls return this same object.
     */
    public static ILogger$Level instance;
    public final ExecutorService singleExecutor;
    public final ExecutorService fixedPool;
    public final Executor mainExecutor;
    /**
     * Read only when the default constructor runs, so changing it afterwards does not resize a
     * pool that already exists.
     */
    public static int poolSize = 4;

    public ILogger$Level(ExecutorService singleExecutor, ExecutorService fixedPool, Executor mainExecutor) {
        this.singleExecutor = singleExecutor;
        this.fixedPool = fixedPool;
        this.mainExecutor = mainExecutor;
    }

    public ILogger$Level() {
        // Every executor is created here, and the fixed pool takes whatever poolSize holds at this
        // moment.
        this(Executors.newSingleThreadExecutor(), Executors.newFixedThreadPool(poolSize), new MainThreadExecutor());
    }

    public static ILogger$Level getInstance() {
        try {
            if (instance == null) {
                int configuredSize;
                try {
                    float scrollFriction = ViewConfiguration.getScrollFriction();
                    long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
                    // The resolved class is invoked statically, with a null target, and the result
                    // is unboxed as an Integer.
                    configuredSize = (Integer) ((Class) com.velvetec.client.valueOf.CancelReason((char) ((scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) - 1), (elapsedCpuTime < 0L ? -1 : elapsedCpuTime == 0L ? 0 : 1) + 57, (android.os.Process.myTid() >> 22) + 10449)).getMethod("getGeolocationReason").invoke(null);
                } catch (Throwable error) {
                    // Reflection wraps a failure of the invoked method, so throwing its cause
                    // surfaces the original exception; a failure without a cause is thrown as it
                    // is.
                    Throwable cause = error.getCause();
                    if (cause != null) {
                        throw cause;
                    }

                    throw error;
                }
                // For example, a returned 0 or 1 gives a pool of 2, while 6 stays 6.
                poolSize = Math.max(configuredSize, 2);
                instance = new ILogger$Level();
            }

            return instance;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final ExecutorService getCode() {
        return this.singleExecutor;
    }

    @Override
    public final ExecutorService valueOf() {
        return this.fixedPool;
    }

    @Override
    public final Executor values() {
        return this.mainExecutor;
    }

    /**
     * T is erased at runtime, so the original throwable is thrown unchanged, checked or not; the
     * return type only lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class MainThreadExecutor implements Executor {
        /**
         * Bound to the main looper, so posted runnables run on the main thread whatever thread
         * calls execute.
         */
        public final Handler handler = new Handler(Looper.getMainLooper());

        public MainThreadExecutor() {
        }

        @Override
        public final void execute(Runnable runnable) {
            this.handler.post(runnable);
        }

        /**
         * Delegates to the no-argument constructor and ignores its byte.
         */
        public MainThreadExecutor(byte unused) {
            this();
        }
    }
}
