package com.velvetec.internal;

import java.util.UUID;

public final class CancelByUuidResources extends Resources {

    public CollectRootDataWorker workStore;
    public UUID id;

    public CancelByUuidResources(CollectRootDataWorker workStore, UUID id) {
        this.workStore = workStore;
        this.id = id;
    }

    @Override
    public final void cancel() {
        // Specs are stored under the UUID's string form, the same form PreScanWifiAPsWorker passes
        // to UUID.fromString.
        String workSpecId = id.toString();
        cancelWorkSpecTree(workStore, workSpecId);
    }
}
