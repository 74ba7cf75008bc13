package com.velvetec.workmanager.datatypes;

/** The stored form of one work request; state and output change as the work runs. */
public final class WorkSpec {
    public final String id;
    public final String workerClassName;
    public final Data input;
    public final long initialDelay;
    public WorkInfo.State state = WorkInfo.State.ENQUEUED;
    public Data output = Data.EMPTY;

    public WorkSpec(String id, String workerClassName, Data input, long initialDelay) {
        this.id = id;
        this.workerClassName = workerClassName;
        this.input = input;
        this.initialDelay = initialDelay;
    }
}
