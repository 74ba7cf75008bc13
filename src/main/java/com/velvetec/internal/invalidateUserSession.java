package com.velvetec.internal;

/** Base of the SDK's listener proxies: values runs a call, getCode hands on an entry. */
public abstract class invalidateUserSession {

    public abstract Object values(Object[] args);

    /** Receives an entry; the base keeps none. */
    public void getCode(Object entry) {
    }
}
