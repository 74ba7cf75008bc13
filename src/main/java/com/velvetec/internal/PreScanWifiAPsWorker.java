package com.velvetec.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.Worker;
import com.velvetec.workmanager.datatypes.Data;
import com.velvetec.workmanager.datatypes.WorkInfo;
import com.velvetec.workmanager.datatypes.WorkSpec;
import com.velvetec.workmanager.datatypes.WorkerParameters;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Runs one stored work spec. It builds the worker by reflection, moves the spec from ENQUEUED to
 * RUNNING, records the result, then updates the spec's dependents.
 */
public final class PreScanWifiAPsWorker implements Runnable {
    public final Context context;
    public final CollectAppinfoDataWorker workStore;
    public final List<String> tags;
    public final String workSpecId;

    public WorkSpec workSpec;
    public int runAttemptCount = 0;
    public Worker worker;
    /**
     * Volatile so that a stopWork call from another thread is seen by runWorker, both before the
     * delay and before doWork.
     */
    public volatile boolean stopped;

    public PreScanWifiAPsWorker(@NonNull Builder builder) {
        context = builder.context;
        workSpecId = builder.workSpecId;
        workStore = builder.workStore;
        // The constructor calls workStore.put(workSpecId) and keeps the returned tags, so building
        // an instance changes the store.
        tags = workStore.put(workSpecId);
    }

    /**
     * Returns null when the class is not found, or when its (Context, WorkerParameters)
     * constructor is missing or throws. These errors are only logged.
     */
    public final Worker createWorker(@NonNull String workerClassName, @NonNull WorkerParameters params) {

        Worker worker = null;
        try {
            Class<? extends Worker> clazz =
                    Class.forName(workerClassName).asSubclass(Worker.class);
            try {
                Constructor<? extends Worker> constructor =
                        clazz.getDeclaredConstructor(Context.class, WorkerParameters.class);
                worker = constructor.newInstance(context, params);
            } catch (Exception e) {
                logError(e, "An error occurred while createWorker. Details: {0}.", new Object[]{e.getMessage()});
                e.printStackTrace();
            }
        } catch (ClassNotFoundException e) {
            logError(e, "An error occurred while createWorker. Details: {0}.", new Object[]{e.getMessage()});
            e.printStackTrace();
        }

        return worker;
    }


    /**
     * The state is set back to ENQUEUED first because runWorker returns early unless the stored
     * state is ENQUEUED. The new worker reuses the previous worker's input data. Each Retry calls
     * runWorker again on the same thread, so repeated retries nest.
     */
    public final void retry() {
        workStore.valueOf(WorkInfo.State.ENQUEUED, workSpecId);

        WorkerParameters workerParameters = new WorkerParameters(
                UUID.fromString(workSpecId),
                worker.getInputData(),
                tags,
                runAttemptCount);
        worker = createWorker(workSpec.workerClassName, workerParameters);
        runWorker();
    }

    /**
     * A result of any other type is ignored, and the spec keeps whatever state it has.
     */
    public final void handleResult(Worker.Result result) {
        if (result instanceof Worker.Result.Success) {
            handleSuccess((Worker.Result.Success) result);
        } else if (result instanceof Worker.Result.Failure) {
            handleFailure((Worker.Result.Failure) result);
        } else if (result instanceof Worker.Result.Retry) {
            retry();
        }
    }

    @Override
    public final void run() {
        runWorker();
    }

    /**
     * Order: stop check, reload the spec, build the worker once, mark it RUNNING, optional delay,
     * stop check again, doWork.
     */
    public final void runWorker() {
        if (stopped) {
            return;
        }

        workSpec = workStore.CancelReason(workSpecId);
        // A spec that is missing or not ENQUEUED is skipped without recording any result.
        if (workSpec == null || workSpec.state != WorkInfo.State.ENQUEUED) {
            return;
        }

        if (worker == null) {
            onCreate combiner = new onCreate();
            ArrayList<Data> allArgs = new ArrayList<>();
            allArgs.add(workSpec.input);
            // The spec's own input comes first, followed by the extra inputs from the store.
            // onCreate.getCode merges the list into one Data.
            allArgs.addAll(workStore.getCode(workSpecId));
            Data inputs = combiner.getCode(allArgs);
            //create new WorkerParameters
            WorkerParameters workerParameters = new WorkerParameters(
                    UUID.fromString(workSpecId),
                    inputs,
                    tags,
                    runAttemptCount);
            worker = createWorker(workSpec.workerClassName, workerParameters);
        }
        // A worker instance runs only once. A null or already used worker is recorded as a
        // failure, which also fails its dependents.
        if (worker == null || worker.isUsed()) {
            handleResult(new Worker.Result.Failure());
            return;
        }
        worker.setUsed();

        // If the stored state has already left ENQUEUED, markRunning returns false and nothing
        // runs.
        if (markRunning()) {
            // runAttemptCount is already 1 here on the first run, so the initial delay applies
            // only to that first attempt. A notify on this object ends the wait early. An
            // interrupt is logged and the work continues.
            if (workSpec.initialDelay > 0 && runAttemptCount <= 1) {
                try {
                    synchronized (this) {
                        wait(workSpec.initialDelay);
                    }
                } catch (Exception e) {
                    logError(e, "An error occurred while delay a worker. Details: {0}.", new Object[]{e.getMessage()});
                    e.printStackTrace();
                }
            }

            // Checked again because stopWork may arrive during the delay.
            if (stopped) {
                return;
            }

            handleResult(worker.doWork());
        }
    }

    public final void stopWork(boolean mForceStopRunning) {
        stopped = true;
        // A worker that runWorker has not built yet does no work: runWorker checks stopped before
        // doWork.
        if (mForceStopRunning && worker != null) {
            worker.stop();
        }
    }

    /**
     * runAttemptCount is incremented only when the ENQUEUED to RUNNING change happens.
     */
    public final boolean markRunning() {
        boolean isMarked = false;
        WorkInfo.State state = workStore.valueOf(workSpecId);
        if (state == WorkInfo.State.ENQUEUED) {
            workStore.valueOf(WorkInfo.State.RUNNING, workSpecId);
            runAttemptCount += 1;
            isMarked = true;
        }
        return isMarked;
    }

    public final void handleFailure(Worker.Result.Failure result) {
        workStore.getCode(workSpecId,
                WorkInfo.State.FAILED,
                result.getOutputData());
        // Walks all transitive dependents breadth-first. A dependent reached through several paths
        // is processed once per path. CANCELLED ones keep their state; every other state becomes
        // FAILED.
        List<String> dependents = workStore.BuildConfig(workSpecId);
        List<String> permanentlyFailedIds = new ArrayList<>(dependents);

        while (!permanentlyFailedIds.isEmpty()) {
            String dependentId = permanentlyFailedIds.remove(0);
            WorkInfo.State state = workStore.valueOf(dependentId);
            if (state != WorkInfo.State.CANCELLED) {
                workStore.valueOf(WorkInfo.State.FAILED, dependentId);
            }

            permanentlyFailedIds.addAll(workStore.BuildConfig(dependentId));
        }
    }

    public final void handleSuccess(Worker.Result.Success result) {
        workStore.getCode(workSpecId,
                WorkInfo.State.SUCCEEDED,
                result.getOutputData());
        // Only direct dependents are checked. A BLOCKED dependent is enqueued and scheduled only
        // when workStore.values returns true for it.
        List<String> dependents = workStore.BuildConfig(workSpecId);
        for (String dependentId : dependents) {
            WorkInfo.State state = workStore.valueOf(dependentId);
            if (state == WorkInfo.State.BLOCKED && workStore.values(dependentId)) {
                // Blocked dependent that passes the store check: enqueue it and schedule it
                workStore.valueOf(WorkInfo.State.ENQUEUED, dependentId);
                CollectRootDataWorker.BuildConfig().valueOf(dependentId);
            }
        }
    }

    // Reports an error through the logger class resolved by com.velvetec.client.valueOf
    private static void logError(Throwable error, String message, Object[] args) {
        try {
            ((Class<?>) com.velvetec.client.valueOf.CancelReason((char) 0, 52, 9408))
                    .getMethod("BuildConfig", Throwable.class, String.class, Object[].class)
                    .invoke(null, new Object[]{error, message, args});
        } catch (Throwable e) {
            // Reflection wraps the logger's exception in InvocationTargetException, so the cause
            // is rethrown and callers see the original.
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    // Throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Builder {
        public Context context;
        public CollectAppinfoDataWorker workStore;
        public String workSpecId;

        public Builder(@NonNull Context context,
                       @NonNull CollectAppinfoDataWorker l2DataWorker,
                       @NonNull String workSpecId) {
            this.context = context.getApplicationContext();
            this.workStore = l2DataWorker;
            this.workSpecId = workSpecId;
        }

        public final PreScanWifiAPsWorker build() {
            return new PreScanWifiAPsWorker(this);
        }
    }

}
