package com.velvetec.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.WorkManager;
import com.velvetec.workmanager.datatypes.ObserversOnOpt;
import com.velvetec.workmanager.datatypes.WorkInfo;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;

/**
 * The work manager: valueOf stores the work specs, getCode runs them on the executors of
 * ILogger$Level.
 */
public final class CollectRootDataWorker extends WorkManager {
    /** Set once by WorkManager.getInstance. */
    public static CollectRootDataWorker instance;

    public final CollectAppinfoDataWorker valueOf;
    public final CollectOtherDataWorker getCode;

    public CollectRootDataWorker(@NonNull Context context) {
        valueOf = new CollectAppinfoDataWorker();
        getCode = new CollectOtherDataWorker(context, valueOf, ILogger$Level.getInstance());
    }

    public static CollectRootDataWorker BuildConfig() {
        return instance;
    }

    /** Starts the stored work of that id. */
    public final void valueOf(@NonNull String id) {
        getCode.valueOf(id);
    }

    /** Stops the running work of that id without cancelling it. */
    public final void CancelReason(@NonNull String id) {
        getCode.BuildConfig(id);
    }

    public final void cancelWorkById(@NonNull UUID id) {
        getCode.valueOf(Resources.forUuid(id, this));
    }

    /** Holds the infos of the given ids; observers hear them on the chosen executor. */
    public final CollectAppinfoDataWorker.values<List<WorkInfo>> getCode(@NonNull List<String> ids, @NonNull ObserversOnOpt on) {
        return valueOf.getCode(ids, executor(on));
    }

    /** Holds the info of one id; observers hear it on the thread that changed it. */
    public final CollectAppinfoDataWorker.values<WorkInfo> BuildConfig(@NonNull String id) {
        return valueOf.getCode(id, (Executor) null);
    }

    private Executor executor(ObserversOnOpt on) {
        WarmingUpLocationProvidersService executors = getCode.values();
        switch (on) {
            case NETWORK:
                return executors.valueOf();
            case MAIN:
                return executors.values();
            default:
                return executors.getCode();
        }
    }
}
