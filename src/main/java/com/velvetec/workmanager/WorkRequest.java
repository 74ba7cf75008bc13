package com.velvetec.workmanager;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.datatypes.WorkSpec;

import java.util.Set;

/** A request to run a worker: its spec (id, worker class, input) and its tags. */
public abstract class WorkRequest {
    public final WorkSpec workSpec;
    public final Set<String> tags;

    protected WorkRequest(@NonNull WorkSpec workSpec, @NonNull Set<String> tags) {
        this.workSpec = workSpec;
        this.tags = tags;
    }

    @NonNull
    public final String getStringId() {
        return workSpec.id;
    }
}
