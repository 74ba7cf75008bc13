package com.velvetec.internal;

/** Lock and cursor fields shared by the table routines of ServiceLookupCallable and UnsupportedBluetoothException$16524$1. */
public final class OneTimeWorkRequest$Builder {
    public static final Object CancelReason = new Object();
    public static int getCode;
    public static char valueOf;
    public static char BuildConfig;
    public static int values;
}
