package com.velvetec.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velvetec.internal.CollectRootDataWorker;

/** Entry point of the SDK's work scheduling; one instance per process. */
public abstract class WorkManager {

    @NonNull
    public static synchronized WorkManager getInstance(@NonNull Context context) {
        if (CollectRootDataWorker.instance == null) {
            CollectRootDataWorker.instance = new CollectRootDataWorker(context.getApplicationContext());
        }
        return CollectRootDataWorker.instance;
    }
}
