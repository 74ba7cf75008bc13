package com.velvetec.workmanager;

import androidx.annotation.NonNull;

import com.velvetec.workmanager.datatypes.Data;
import com.velvetec.workmanager.datatypes.WorkSpec;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/** A request whose worker runs once. */
public final class OneTimeWorkRequest extends WorkRequest {

    OneTimeWorkRequest(@NonNull WorkSpec workSpec, @NonNull Set<String> tags) {
        super(workSpec, tags);
    }

    public static final class Builder {
        private final Class<? extends Worker> workerClass;
        private final Set<String> tags = new LinkedHashSet<>();

        public Builder(@NonNull Class<? extends Worker> workerClass) {
            this.workerClass = workerClass;
        }

        @NonNull
        public Builder addTag(@NonNull String tag) {
            tags.add(tag);
            return this;
        }

        /** Each build gets a new random id, no input and no delay. */
        @NonNull
        public OneTimeWorkRequest build() {
            WorkSpec spec = new WorkSpec(UUID.randomUUID().toString(), workerClass.getName(), Data.EMPTY, 0L);
            return new OneTimeWorkRequest(spec, new LinkedHashSet<>(tags));
        }
    }
}
