package com.velvetec.internal;

import android.content.Context;

import java.util.concurrent.Callable;

/**
 * Logs a lookup message, then returns context.getSystemService(serviceName). That call returns
 * null for an unknown service name.
 */
public final class ServiceLookupCallable implements Callable<Object> {
    // Parameters and encoded table used by decode()
    public static int keyOffset = -209142989;
    public static short[] shortData;
    public static int counter = 1;
    public static int lengthOffset = 10;
    public static int counterResult;
    public static int charBase = 1457197644;
    public static byte[] data = {-26, 26, -71, -7, 5, -2, 8, -12, 3, 42, -34, 3, -4, -13, 10, 20, -30, 13, -7, 8,
            -10, 13, 25, -38, 31, -31, -7, 3, 82, -13, 13, -69, 2, -6, -13, 4, 13, 18, -26, 8, -15, 1, -6, 38, -33, 15,
            -2, 0};
    public String serviceName;
    public Context context;

    public ServiceLookupCallable(String serviceName, Context context) {
        this.serviceName = serviceName;
        this.context = context;
    }

    // Decodes a string from the encoded table into out[0]
    public static void decode(int start, int base, byte mask, short shift, int length, Object[] out) {
        String result;
        // All decode calls share static fields of OneTimeWorkRequest$Builder as scratch state, so
        // the whole decode must hold its lock.
        synchronized (OneTimeWorkRequest$Builder.CancelReason) {
            StringBuilder builder = new StringBuilder();
            int offset = lengthOffset;
            int count = length + offset;
            // When length plus lengthOffset equals -1, the count is read from the table at
            // keyOffset + start instead. With lengthOffset 10, that means length -11.
            boolean fromTable = count == -1;
            if (fromTable) {
                byte[] table = data;
                if (table != null) {
                    count = (byte) (table[keyOffset + start] + offset);
                } else {
                    count = (short) (shortData[keyOffset + start] + offset);
                }
            }
            if (count > 0) {
                // Entries are read backwards, and each character adds to the previous one. Every
                // output character therefore depends on all earlier ones.
                OneTimeWorkRequest$Builder.getCode = start + count - 2 + keyOffset + (fromTable ? 1 : 0);
                builder.append(OneTimeWorkRequest$Builder.valueOf = (char) (base + charBase));
                OneTimeWorkRequest$Builder.BuildConfig = OneTimeWorkRequest$Builder.valueOf;
                OneTimeWorkRequest$Builder.values = 1;
                while (OneTimeWorkRequest$Builder.values < count) {
                    byte[] table = data;
                    if (table != null) {
                        byte current = table[OneTimeWorkRequest$Builder.getCode--];
                        OneTimeWorkRequest$Builder.valueOf = (char) (OneTimeWorkRequest$Builder.BuildConfig
                                + ((byte) (current + shift) ^ mask));
                    } else {
                        short current = shortData[OneTimeWorkRequest$Builder.getCode--];
                        OneTimeWorkRequest$Builder.valueOf = (char) (OneTimeWorkRequest$Builder.BuildConfig
                                + ((short) (current + shift) ^ mask));
                    }
                    builder.append(OneTimeWorkRequest$Builder.valueOf);
                    OneTimeWorkRequest$Builder.BuildConfig = OneTimeWorkRequest$Builder.valueOf;
                    OneTimeWorkRequest$Builder.values++;
                }
            }
            result = builder.toString();
        }
        out[0] = result;
    }

    @Override
    public final Object call() throws Exception {
        StringBuilder dex = new StringBuilder();
        Object[] objArr = new Object[1];
        // start plus keyOffset is 209142989 - 209142989 = 0. The count is 38 + 10 = 48, the size
        // of data.
        decode(209142989, -1457197541, (byte) 0, (short) 0, 38, objArr);
        String message = dex.append(((String) objArr[0]).intern()).append(serviceName).toString();
        logMessage(message);
        Object systemService = context.getSystemService(serviceName);
        // With counter at 1, check is 52 and counterResult is 52 % 128 = 52, so the odd branch is
        // not taken.
        int check = counter + 51;
        counterResult = check % 128;
        // Integrity branch: fails with an ArithmeticException when the check value is odd
        if (check % 2 != 0) {
            int unused = 50 / 0;
        }
        return systemService;
    }

    // Passes a message to the logger class resolved by com.velvetec.client.valueOf
    private static void logMessage(String message) {
        // The logger's own exception is unwrapped from the reflection wrapper and rethrown
        // unchanged.
        try {
            ((Class<?>) com.velvetec.client.valueOf.CancelReason((char) 0, 52, 9408))
                    .getMethod("getCode", String.class)
                    .invoke(null, new Object[]{message});
        } catch (Throwable e) {
            Throwable cause = e.getCause();
            throw rethrow(cause != null ? cause : e);
        }
    }

    // Throws a checked throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
