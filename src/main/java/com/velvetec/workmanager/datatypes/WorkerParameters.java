package com.velvetec.workmanager.datatypes;

import java.util.List;
import java.util.UUID;

/** What a worker is built with: its work id, input, tags and run attempt. */
public final class WorkerParameters {
    public final UUID id;
    public final Data inputData;
    public final List<String> tags;
    public final int runAttemptCount;

    public WorkerParameters(UUID id, Data inputData, List<String> tags, int runAttemptCount) {
        this.id = id;
        this.inputData = inputData;
        this.tags = tags;
        this.runAttemptCount = runAttemptCount;
    }
}
