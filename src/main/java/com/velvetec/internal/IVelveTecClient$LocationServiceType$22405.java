package com.velvetec.internal;

public final class IVelveTecClient$LocationServiceType$22405 {

    /** Hears the outcomes LogListenerProxy hands on. */
    public interface valueOf {
        void valueOf(VelveTecClientLogListener$LogLevel$2723.valueOf outcome);
    }
}
