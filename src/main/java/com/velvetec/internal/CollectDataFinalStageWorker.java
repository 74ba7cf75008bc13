package com.velvetec.internal;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.CombineContinuationsWorker;
import com.velvetec.workmanager.OneTimeWorkRequest;
import com.velvetec.workmanager.WorkContinuation;
import com.velvetec.workmanager.WorkRequest;
import com.velvetec.workmanager.datatypes.ExistingWorkPolicy;
import com.velvetec.workmanager.datatypes.ObserversOnOpt;
import com.velvetec.workmanager.datatypes.WorkInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Continuation over a list of requests and its parent continuations. CancelReason holds only its
 * own request ids; getMessage holds all parents' ids followed by its own.
 */
public final class CollectDataFinalStageWorker extends WorkContinuation {

    public final CollectRootDataWorker BuildConfig;
    public final String valueOf;
    public final ExistingWorkPolicy values;
    public final List<? extends WorkRequest> getCode;
    public final List<CollectDataFinalStageWorker> CustomFields;
    public final List<String> CancelReason;
    public final List<String> getMessage;
    public boolean put;

    @Override
    public final boolean startWorkContinuation() {
        try {
            for (String id : this.getMessage) {
                // Acts only on ids whose state is ENQUEUED.
                if (this.BuildConfig.valueOf.valueOf(id) == WorkInfo.State.ENQUEUED) {
                    this.BuildConfig.valueOf(id);
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean stopWorkContinuation() {
        try {
            for (String id : this.getMessage) {
                this.BuildConfig.CancelReason(id);
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final boolean cancelWorkContinuation() {
        try {
            for (String id : this.getMessage) {
                this.BuildConfig.cancelWorkById(UUID.fromString(id));
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public final CollectAppinfoDataWorker.values<List<WorkInfo>> getWorkInfosLiveData() {
        return this.BuildConfig.getCode(this.getMessage, ObserversOnOpt.IO);
    }

    // Returns true when a parent chain leads back to ids already visited
    public static boolean valueOf(@NonNull CollectDataFinalStageWorker work, @NonNull Set<String> visited) {
        // Ids are added before recursing and removed on the way back, so the set holds only the
        // current path and siblings sharing an ancestor do not count as a cycle.
        visited.addAll(work.CancelReason);
        Set<String> parentIds = BuildConfig(work);

        for (String id : visited) {
            if (parentIds.contains(id)) {
                return true;
            }
        }

        List<CollectDataFinalStageWorker> parents = work.CustomFields;
        if (parents != null && !parents.isEmpty()) {
            for (CollectDataFinalStageWorker parent : parents) {
                if (valueOf(parent, visited)) {
                    return true;
                }
            }
        }

        visited.removeAll(work.CancelReason);
        return false;
    }

    /**
     * Covers direct parents only, not further ancestors.
     */
    public static Set<String> BuildConfig(@NonNull CollectDataFinalStageWorker work) {
        Set<String> ids = new HashSet<>();
        List<CollectDataFinalStageWorker> parents = work.CustomFields;
        if (parents != null && !parents.isEmpty()) {
            for (CollectDataFinalStageWorker parent : parents) {
                ids.addAll(parent.CancelReason);
            }
        }

        return ids;
    }

    /**
     * True when the continuation graph contains a cycle.
     */
    public final boolean ClientDeviceConfigListenerNotFoundException() {
        return valueOf(this, new HashSet<>());
    }

    public final CollectRootDataWorker valueOf() {
        return this.BuildConfig;
    }

    public final String CancelReason() {
        return this.valueOf;
    }

    public final List<String> BuildConfig() {
        return this.getMessage;
    }

    public final ExistingWorkPolicy getCode() {
        return this.values;
    }

    public final List<? extends WorkRequest> values() {
        return this.getCode;
    }

    public final List<CollectDataFinalStageWorker> CustomFields() {
        return this.CustomFields;
    }

    public final boolean getMessage() {
        return this.put;
    }

    public final void fromCode() {
        this.put = true;
    }

    @Override
    public final WorkContinuation then(@NonNull List<OneTimeWorkRequest> work) {
        // The new continuation keeps this one's name and policy and has this one as its only
        // parent.
        return new CollectDataFinalStageWorker(this.BuildConfig, this.valueOf, this.values, work, Collections.singletonList(this));
    }

    @Override
    public final WorkContinuation BuildConfig(@NonNull List<WorkContinuation> continuations) {
        // Joins the given continuations under one combining request; this continuation is a parent
        // only if it is in the list, and any other WorkContinuation type fails the cast.
        OneTimeWorkRequest combineWork = (OneTimeWorkRequest) new OneTimeWorkRequest.Builder(CombineContinuationsWorker.class).build();
        ArrayList<CollectDataFinalStageWorker> parentsList = new ArrayList<>(continuations.size());

        for (WorkContinuation continuation : continuations) {
            parentsList.add((CollectDataFinalStageWorker) continuation);
        }

        return new CollectDataFinalStageWorker(this.BuildConfig, this.valueOf, this.values, Collections.singletonList(combineWork), parentsList);
    }

    @Override
    public final void enqueue() {
        // Once fromCode has set the flag, enqueue does nothing.
        if (!this.put) {
            ErrorMessages message = new ErrorMessages(this);
            this.BuildConfig.getCode.valueOf(message);
        }

    }

    public CollectDataFinalStageWorker(@NonNull CollectRootDataWorker rootWorker, String name, @NonNull ExistingWorkPolicy existingWorkPolicy, @NonNull List<? extends WorkRequest> workRequests, List<CollectDataFinalStageWorker> parents) {
        this.BuildConfig = rootWorker;
        this.valueOf = name;
        this.values = existingWorkPolicy;
        this.getCode = workRequests;
        this.CustomFields = parents;
        this.CancelReason = new ArrayList<>(workRequests.size());
        this.getMessage = new ArrayList<>();
        // Parent ids come first; an id reachable through two parents is added once for each.
        if (parents != null) {
            for (CollectDataFinalStageWorker parent : parents) {
                this.getMessage.addAll(parent.getMessage);
            }
        }
        for (int i = 0; i < workRequests.size(); ++i) {
            String id = workRequests.get(i).getStringId();
            this.CancelReason.add(id);
            this.getMessage.add(id);
        }

    }

    public CollectDataFinalStageWorker(@NonNull CollectRootDataWorker rootWorker, @NonNull List<? extends WorkRequest> workRequests) {
        // Defaults to no name, the KEEP policy and no parents.
        this(rootWorker, null, ExistingWorkPolicy.KEEP, workRequests, null);
    }

    public CollectDataFinalStageWorker(@NonNull CollectRootDataWorker rootWorker, String name, @NonNull ExistingWorkPolicy existingWorkPolicy, @NonNull List<? extends WorkRequest> workRequests) {
        this(rootWorker, name, existingWorkPolicy, workRequests, null);
    }
}
