package com.velvetec.internal;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.datatypes.WorkInfo;

import java.util.LinkedList;
import java.util.UUID;

/**
 * Base for cancel tasks. Subclasses pick which spec ids to cancel. run passes any error from
 * cancel to logError instead of letting it leave run directly.
 */
public abstract class Resources implements Runnable {
    public Resources() {
    }

    public static Resources forTag(@NonNull final String tag, @NonNull CollectRootDataWorker workStore) {
        return new CancelByTagResources(workStore, tag);
    }

    /**
     * Cancels the spec and all its transitive dependents, breadth-first. Finished states are left
     * alone. An unknown id (null state) is skipped, but its dependents are still walked.
     */
    public static void cancelWorkSpecTree(@NonNull CollectRootDataWorker workStore, @NonNull String workSpecId) {
        CollectAppinfoDataWorker workDatabase = workStore.valueOf;
        LinkedList<String> linkedList = new LinkedList<>();
        linkedList.add(workSpecId);

        while (!linkedList.isEmpty()) {
            String id = linkedList.remove();
            WorkInfo.State state = workDatabase.valueOf(id);
            if (state != null && !state.isFinished()) {
                workDatabase.valueOf(WorkInfo.State.CANCELLED, id);
            }
            linkedList.addAll(workDatabase.BuildConfig(id));
        }
        // Called once with the root id only, after the whole tree has been marked.
        workStore.getCode.values(workSpecId);
    }

    public static Resources forUuid(@NonNull final UUID id, @NonNull CollectRootDataWorker workStore) {
        return new CancelByUuidResources(workStore, id);
    }

    @Override
    public void run() {
        try {
            cancel();
        } catch (Throwable e) {
            logError(e, "An error occurred while CancelWorkRunnable. Details: {0}.", new Object[]{e.getMessage()});
            e.printStackTrace();
        }
    }

    public static Resources forName(@NonNull final String workName, @NonNull CollectRootDataWorker workStore) {
        return new CancelByNameResources(workStore, workName);
    }

    public static Resources forAll(@NonNull CollectRootDataWorker workStore) {
        return new CancelAllResources(workStore);
    }

    public abstract void cancel();

    // Reports an error through the logger class resolved by com.velvetec.client.valueOf
    private static void logError(Throwable error, String message, Object[] args) {
        try {
            ((Class<?>) com.velvetec.client.valueOf.CancelReason((char) 0, 52, 9408))
                    .getMethod("BuildConfig", Throwable.class, String.class, Object[].class)
                    .invoke(null, new Object[]{error, message, args});
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    // Throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
