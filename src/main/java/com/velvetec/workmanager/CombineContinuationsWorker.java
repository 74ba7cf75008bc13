package com.velvetec.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.datatypes.WorkerParameters;

/** Joins continuations: succeeds with its input, the merged outputs of the joined work. */
public final class CombineContinuationsWorker extends Worker {

    public CombineContinuationsWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        return Result.success(getInputData());
    }
}
