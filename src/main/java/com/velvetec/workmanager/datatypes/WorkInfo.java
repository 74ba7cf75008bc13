package com.velvetec.workmanager.datatypes;

import java.util.UUID;

/** A snapshot of one work spec: its id, state and output. */
public final class WorkInfo {
    private final UUID id;
    private final State state;
    private final Data outputData;

    public WorkInfo(UUID id, State state, Data outputData) {
        this.id = id;
        this.state = state;
        this.outputData = outputData;
    }

    public UUID getId() {
        return id;
    }

    public State getState() {
        return state;
    }

    public Data getOutputData() {
        return outputData;
    }

    public enum State {
        ENQUEUED,
        RUNNING,
        SUCCEEDED,
        FAILED,
        BLOCKED,
        CANCELLED;

        /** SUCCEEDED, FAILED and CANCELLED are final: such work never runs again. */
        public boolean isFinished() {
            return this == SUCCEEDED || this == FAILED || this == CANCELLED;
        }
    }
}
