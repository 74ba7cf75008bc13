package com.velvetec.workmanager;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.datatypes.Data;
import com.velvetec.workmanager.datatypes.WorkerParameters;

import java.util.UUID;

/** One unit of work; an instance runs once, on a background thread. */
public abstract class Worker {
    private final WorkerParameters workerParams;
    private boolean used;

    public Worker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        this.workerParams = workerParams;
    }

    @NonNull
    public abstract Result doWork();

    @NonNull
    public final UUID getId() {
        return workerParams.id;
    }

    @NonNull
    public final Data getInputData() {
        return workerParams.inputData;
    }

    public final boolean isUsed() {
        return used;
    }

    public final void setUsed() {
        used = true;
    }

    /** Asks a running worker to end its work early; the base worker has nothing to end. */
    public void stop() {
    }

    public abstract static class Result {
        private final Data outputData;

        Result(Data outputData) {
            this.outputData = outputData;
        }

        @NonNull
        public static Result success(@NonNull Data outputData) {
            return new Success(outputData);
        }

        @NonNull
        public final Data getOutputData() {
            return outputData;
        }

        public static final class Success extends Result {
            public Success(@NonNull Data outputData) {
                super(outputData);
            }
        }

        public static final class Failure extends Result {
            public Failure() {
                super(Data.EMPTY);
            }
        }

        /** The work runs again, with the same input. */
        public static final class Retry extends Result {
            public Retry() {
                super(Data.EMPTY);
            }
        }
    }
}
