package com.velvetec.internal;

/** Lock and block cursor shared by LogListenerProxy's string routine. */
public final class OneTimeWorkRequest {
    public static final Object BuildConfig = new Object();
    public static int values;
}
