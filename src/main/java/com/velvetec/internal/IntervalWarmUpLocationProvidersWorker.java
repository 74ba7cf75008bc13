package com.velvetec.internal;

/** Key schedule of WarmUpLocationProvidersWorker's stream. */
public final class IntervalWarmUpLocationProvidersWorker {

    /**
     * Refuses: the SDK's hidden resources stay encoded in this project, so no key is derived and
     * the stream cannot be read.
     */
    public static long[] valueOf(int key, int salt) {
        throw new UnsupportedOperationException("hidden SDK resources are not decoded");
    }
}
