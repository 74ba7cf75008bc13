package com.velvetec.internal;

import java.util.List;

public final class CancelByNameResources extends Resources {

    public CollectRootDataWorker workStore;
    public String name;

    public CancelByNameResources(CollectRootDataWorker workStore, String name) {
        this.workStore = workStore;
        this.name = name;
    }

    @Override
    public final void cancel() {
        // Every id stored under name is cancelled along with its dependents. An empty list cancels
        // nothing.
        List<String> workSpecIds = workStore.valueOf.CustomFields(name);
        for (String workSpecId : workSpecIds) {
            cancelWorkSpecTree(workStore, workSpecId);
        }
    }

}
