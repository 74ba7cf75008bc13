package com.velvetec.internal;

import java.util.concurrent.Executor;

/** The executors work runs on. */
public interface WarmingUpLocationProvidersService {
    /** One thread, in order: enqueueing and cancelling. */
    Executor getCode();

    /** A pool: the workers themselves. */
    Executor valueOf();

    /** The main thread. */
    Executor values();
}
