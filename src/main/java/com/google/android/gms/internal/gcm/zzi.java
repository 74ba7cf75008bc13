/*
 * Builds executors for callers of the zzf interface. The thread-pool variant creates a fixed-size
 * pool whose idle threads, core threads included, exit after 60 seconds. The scheduled variant
 * wraps a one-thread scheduled pool. Both are returned as unconfigurable wrappers, so callers
 * cannot resize or retune them.
 */
package com.google.android.gms.internal.gcm;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class zzi implements zzf {
    public zzi() {
    }

    @Override // com.google.android.gms.internal.gcm.zzf
    @NonNull
    public final ExecutorService zzd(ThreadFactory threadFactory, int unused) {
        // Delegates with a pool size of 1, so this overload yields a single-thread executor.
        return zzd(1, threadFactory, 9);
    }

    @Override // com.google.android.gms.internal.gcm.zzf
    @NonNull
    public final ScheduledExecutorService zze(int poolSize, ThreadFactory threadFactory, int unused) {
        // poolSize is ignored here: the scheduled pool always has exactly one core thread.
        return Executors.unconfigurableScheduledExecutorService(Executors.newScheduledThreadPool(1, threadFactory));
    }

    public zzi(zzh marker) {
    }

    @Override // com.google.android.gms.internal.gcm.zzf
    @NonNull
    public final ExecutorService zzd(int poolSize, ThreadFactory threadFactory, int unused) {
        // Core and maximum sizes are equal and the queue is unbounded, so extra tasks wait instead
        // of adding threads; with poolSize 4, a fifth concurrent task queues.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(poolSize, poolSize, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue(), threadFactory);
        // Lets core threads expire after 60 idle seconds too, so an idle executor ends up holding
        // no threads.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        return Executors.unconfigurableExecutorService(threadPoolExecutor);
    }
}
