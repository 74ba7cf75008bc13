package com.velvetec.provider.base;

/** Hears a finished work's info. */
public interface CancelReason<T> {
    void values(T info);
}
