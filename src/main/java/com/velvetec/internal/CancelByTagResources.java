package com.velvetec.internal;

import java.util.List;

public final class CancelByTagResources extends Resources {

    public CollectRootDataWorker workStore;
    public String tag;

    public CancelByTagResources(CollectRootDataWorker workStore, String tag) {
        this.workStore = workStore;
        this.tag = tag;
    }

    @Override
    public final void cancel() {
        // Every id carrying tag is cancelled along with its dependents. An empty list does
        // nothing.
        List<String> workSpecIds = workStore.valueOf.fromCode(tag);
        for (String workSpecId : workSpecIds) {
            cancelWorkSpecTree(workStore, workSpecId);
        }
    }

}
