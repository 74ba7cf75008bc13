package com.velvetec.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class CollectOtherDataWorker {

    public final Map<String, PreScanWifiAPsWorker> CancelReason;
    public final Object BuildConfig;
    public final Set<String> valueOf;
    public final Context values;
    public final CollectAppinfoDataWorker getCode;
    public final WarmingUpLocationProvidersService ClientDeviceConfigListenerNotFoundException;

    public final void valueOf(@NonNull Runnable runnable) {
        this.ClientDeviceConfigListenerNotFoundException.getCode().execute(runnable);
    }

    /**
     * Returns false when a worker is already registered for the id. The worker is started outside
     * the lock, after registration.
     */
    public final boolean valueOf(@NonNull String id) {
        PreScanWifiAPsWorker prescanWorker;
        synchronized (this.BuildConfig) {
            if (this.CancelReason.containsKey(id)) {
                return false;
            }

            PreScanWifiAPsWorker.Builder params = new PreScanWifiAPsWorker.Builder(this.values, this.getCode, id);
            prescanWorker = new PreScanWifiAPsWorker(params);
            this.CancelReason.put(id, prescanWorker);
        }

        this.ClientDeviceConfigListenerNotFoundException.valueOf().execute(prescanWorker);
        return true;
    }

    /**
     * The id is recorded even when no worker exists for it; only a registered worker is removed
     * and given true.
     */
    public final boolean values(@NonNull String id) {
        synchronized (this.BuildConfig) {
            this.valueOf.add(id);
            PreScanWifiAPsWorker prescanWorker = this.CancelReason.remove(id);
            if (prescanWorker == null) {
                return false;
            }

            prescanWorker.stopWork(true);
        }

        return true;
    }

    /**
     * Unlike values, the id is not recorded, and the removed worker is given false.
     */
    public final boolean BuildConfig(@NonNull String id) {
        synchronized (this.BuildConfig) {
            PreScanWifiAPsWorker prescanWorker = this.CancelReason.remove(id);
            if (prescanWorker == null) {
                return false;
            }

            prescanWorker.stopWork(false);
        }

        return true;
    }

    public final WarmingUpLocationProvidersService values() {
        return this.ClientDeviceConfigListenerNotFoundException;
    }

    public CollectOtherDataWorker(Context context, CollectAppinfoDataWorker appinfoWorker, WarmingUpLocationProvidersService warmingUpService) {
        this.values = context;
        this.getCode = appinfoWorker;
        this.ClientDeviceConfigListenerNotFoundException = warmingUpService;
        this.CancelReason = new HashMap<>();
        this.valueOf = new HashSet<>();
        this.BuildConfig = new Object();
    }
}
