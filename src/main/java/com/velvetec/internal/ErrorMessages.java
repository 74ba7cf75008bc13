package com.velvetec.internal;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.WorkRequest;
import com.velvetec.workmanager.datatypes.WorkInfo;
import com.velvetec.workmanager.datatypes.WorkSpec;

import java.util.ArrayList;
import java.util.List;

/**
 * Enqueues a continuation, parents first: stores each spec with its tags, name and prerequisites,
 * BLOCKED while a prerequisite is unfinished, then starts the ENQUEUED ones. The store keeps
 * prerequisite-dependent pairs in values_3, label-id pairs (names and tags) in BuildConfig and
 * tag-to-ids lists in CancelReason, the forms its readers look them up in.
 */
public final class ErrorMessages implements Runnable {
    public final CollectDataFinalStageWorker continuation;

    public ErrorMessages(@NonNull CollectDataFinalStageWorker continuation) {
        this.continuation = continuation;
    }

    @Override
    public final void run() {
        if (continuation.ClientDeviceConfigListenerNotFoundException()) {
            throw new IllegalStateException("WorkContinuation has cycles (" + continuation + ")");
        }
        List<String> enqueued = new ArrayList<>();
        enqueue(continuation, enqueued);
        for (String id : enqueued) {
            continuation.valueOf().valueOf(id);
        }
    }

    private static void enqueue(CollectDataFinalStageWorker work, List<String> enqueued) {
        if (work.getMessage()) {
            return;
        }
        List<CollectDataFinalStageWorker> parents = work.CustomFields();
        if (parents != null) {
            for (CollectDataFinalStageWorker parent : parents) {
                enqueue(parent, enqueued);
            }
        }
        work.fromCode();
        CollectAppinfoDataWorker store = work.valueOf().valueOf;
        String name = work.CancelReason();
        // KEEP: unfinished work under the name stays, and this work is dropped.
        if (name != null && !store.BuildConfig(store.CustomFields(name)).isEmpty()) {
            return;
        }
        List<String> prerequisites = new ArrayList<>(CollectDataFinalStageWorker.BuildConfig(work));
        boolean blocked = !store.BuildConfig(prerequisites).isEmpty();
        for (WorkRequest request : work.values()) {
            WorkSpec spec = request.workSpec;
            spec.state = blocked ? WorkInfo.State.BLOCKED : WorkInfo.State.ENQUEUED;
            store.valueOf(spec);
            for (String prerequisite : prerequisites) {
                store.getCode(prerequisite, spec.id);
            }
            for (String tag : request.tags) {
                store.CancelReason(tag, spec.id);
                store.values(tag, spec.id);
            }
            if (name != null) {
                store.CancelReason(name, spec.id);
            }
            if (!blocked) {
                enqueued.add(spec.id);
            }
        }
    }
}
