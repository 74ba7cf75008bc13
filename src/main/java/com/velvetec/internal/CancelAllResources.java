package com.velvetec.internal;

import java.util.List;

public final class CancelAllResources extends Resources {

    public CollectRootDataWorker rootWorker;

    public CancelAllResources(CollectRootDataWorker rootWorker) {
        this.rootWorker = rootWorker;
    }

    @Override
    public final void cancel() {
        // Each returned id gets a full tree walk. A spec reachable from several ids is visited
        // once per walk.
        List<String> workSpecIds = rootWorker.valueOf.BuildConfig();
        for (String workSpecId : workSpecIds) {
            cancelWorkSpecTree(rootWorker, workSpecId);
        }
    }

}
