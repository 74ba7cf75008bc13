package com.velvetec.workmanager;

import androidx.annotation.NonNull;

import com.velvetec.internal.CollectAppinfoDataWorker;
import com.velvetec.workmanager.datatypes.WorkInfo;

import java.util.List;

/** A chain of work requests: each request runs after the ones before it. */
public abstract class WorkContinuation {

    public abstract boolean startWorkContinuation();

    public abstract boolean stopWorkContinuation();

    public abstract boolean cancelWorkContinuation();

    public abstract CollectAppinfoDataWorker.values<List<WorkInfo>> getWorkInfosLiveData();

    /** Adds work that runs after this continuation. */
    public abstract WorkContinuation then(@NonNull List<OneTimeWorkRequest> work);

    /** Joins continuations: the result runs after all of them. */
    public abstract WorkContinuation BuildConfig(@NonNull List<WorkContinuation> continuations);

    public abstract void enqueue();
}
