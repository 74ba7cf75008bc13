// Stand-in for play-services-gcm's executor factory interface, which no registry reachable here serves:
// just the members the app's zzi implements.
package com.google.android.gms.internal.gcm;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

public interface zzf {
    ExecutorService zzd(ThreadFactory threadFactory, int unused);

    ExecutorService zzd(int poolSize, ThreadFactory threadFactory, int unused);

    ScheduledExecutorService zze(int poolSize, ThreadFactory threadFactory, int unused);
}
