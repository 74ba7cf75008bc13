/*
 * Forwards log entries to a target object built by reflection and to an optional listener.
 * valueOf(Object[]) takes a name, an integer code and a listener. It stores the listener, calls
 * the target's getCode(String, int) and returns the entry from the target's valueOf. On bad
 * arguments or a failed call, it logs the failure and returns it inside a new entry instead of
 * throwing. getCode(entry) hands each entry to the superclass and then to the stored listener. The
 * static counters are rewritten on most calls, and getCode(String, int, Object[]) decodes message
 * text with the four cipherKey chars while holding a shared lock.
 */
package com.velvetec.internal;

import android.graphics.Color;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class LogListenerProxy extends invalidateUserSession {
    /**
     * cipherKey0 to cipherKey3 are the key words mixed into every decoding round in
     * getCode(String, int, Object[]).
     */
    public static char cipherKey3 = '\ubb37';
    public static char cipherKey1 = '\u5cfc';
    /**
     * counterA and counterB are recomputed from each other modulo 128; their parity picks branches
     * in getCode(Object) and valueOf(Object[]).
     */
    public static int counterB;
    public static int counterA = 1;
    public static char cipherKey0 = '\u763f';
    public static char cipherKey2 = '\u9116';
    /**
     * Built once in the constructor; valueOf(Object[]) calls its getCode and valueOf methods.
     */
    public final Object target;
    /**
     * Replaced by each valueOf(Object[]) call that passes the length check, possibly with null,
     * and read by getCode(entry).
     */
    public IVelveTecClient$LocationServiceType$22405.valueOf listener;

    public LogListenerProxy() {
        try {
            Object instance;
            try {
                char descriptorChar = (char) (ViewConfiguration.getKeyRepeatDelay() >> 16);
                int descriptorLength = 63 - KeyEvent.getDeadChar(0, 0);
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // Uses the no-argument constructor of the class that CancelReason resolves; a
                // failing constructor surfaces through the cause unwrapping below.
                instance = ((Class) com.velvetec.client.valueOf.CancelReason(descriptorChar, descriptorLength, 10099 - (elapsedRealtime < 0L ? -1 : elapsedRealtime == 0L ? 0 : 1))).getDeclaredConstructor((Class[]) null).newInstance((Object[]) null);
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }
            this.target = instance;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final void getCode(Object entry) {
        // With an odd counterB + 53, branch becomes 76, which is the path that returns.
        int step = counterB + 53;
        counterA = step % 128;
        int branch = step % 2 == 0 ? 82 : 76;
        // Casts to the entry type, so an entry of any other type throws ClassCastException.
        getCode((VelveTecClientLogListener$LogLevel$2723.valueOf) entry);
        if (branch == 76) {
            int next = counterB + 87;
            counterA = next % 128;
            return;
        }
        throw null;
    }

    public final void getCode(VelveTecClientLogListener$LogLevel$2723.valueOf valueOf) {
        // The superclass sees each entry before the listener; a null listener only skips
        // forwarding.
        super.getCode(valueOf);
        IVelveTecClient$LocationServiceType$22405.valueOf listener = this.listener;
        if (listener != null) {
            counterB = (counterA + 3) % 128;
            listener.valueOf(valueOf);
        }
        counterA = (counterB + 1) % 128;
    }

    public final VelveTecClientLogListener$LogLevel$2723.valueOf valueOf(Object[] args) {
        try {
            // Returned only on the failure path, after the exception has been stored in it.
            VelveTecClientLogListener$LogLevel$2723.valueOf result = new VelveTecClientLogListener$LogLevel$2723.valueOf();
            Exception failure;
            try {
                if (args != null) {
                    int step = counterA + 43;
                    counterB = step % 128;
                    // The required length follows the parity of counterA + 43: an even sum needs 3
                    // arguments and an odd sum needs 4; only the first three are read.
                    boolean wrongLength = step % 2 == 0 ? args.length != 3 : args.length != 4;
                    if (!wrongLength) {
                        counterA = (counterB + 55) % 128;
                        // Wrong element types throw ClassCastException, and a null code throws
                        // NullPointerException when unboxed; both are Exceptions, so the catch
                        // below turns them into a returned failure.
                        String name = (String) args[0];
                        int code = (Integer) args[1];
                        this.listener = (IVelveTecClient$LocationServiceType$22405.valueOf) args[2];
                        // A null or empty name never reaches the target and leads to an
                        // IllegalArgumentException.
                        if (!TextUtils.isEmpty(name)) {
                            try {
                                long uptimeMillis = SystemClock.uptimeMillis();
                                long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                                // The target's Boolean result is unboxed and discarded; only an
                                // exception from this call changes the flow.
                                long packedPositionSecond = ExpandableListView.getPackedPositionForGroup(0);
                                ((Boolean) ((Class) com.velvetec.client.valueOf.CancelReason((char) (1 - (uptimeMillis < 0L ? -1 : uptimeMillis == 0L ? 0 : 1)), (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 63, (packedPositionSecond < 0L ? -1 : packedPositionSecond == 0L ? 0 : 1) + 10098)).getMethod("getCode", String.class, Integer.TYPE).invoke(this.target, new Object[]{name, code})).booleanValue();
                            } catch (Throwable error) {
                                Throwable cause = error.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }

                            try {
                                char descriptorChar = (char) (ViewConfiguration.getDoubleTapTimeout() >> 16);
                                long packedPosition = ExpandableListView.getPackedPositionForGroup(0);
                                // On success, the entry returned comes from the target, not from
                                // result.
                                return (VelveTecClientLogListener$LogLevel$2723.valueOf) ((Class) com.velvetec.client.valueOf.CancelReason(descriptorChar, (packedPosition < 0L ? -1 : packedPosition == 0L ? 0 : 1) + 63, (android.os.Process.getThreadPriority(0) + 20 >> 6) + 10098)).getMethod("valueOf").invoke(this.target);
                            } catch (Throwable error) {
                                Throwable cause = error.getCause();
                                if (cause != null) {
                                    throw cause;
                                }
                                throw error;
                            }
                        }

                        int messageLength = 18 - View.resolveSize(0, 0);
                        Object[] decoded = new Object[1];
                        getCode("", messageLength, decoded);
                        throw new IllegalArgumentException(((String) decoded[0]).intern());
                    }
                }

                // Reached when args is null or fails the length check.
                int messageLength = Color.blue(0) + 39;
                Object[] decoded = new Object[1];
                getCode("", messageLength, decoded);
                throw new IllegalArgumentException(((String) decoded[0]).intern());
            } catch (Exception error) {
                // Only Exceptions are caught; Errors and other Throwables escape through rethrow
                // without being logged.
                failure = error;
            }

            // The failure is logged through a static valueOf(Throwable, boolean, String,
            // Object[]), with false as the flag and the failure message as the only format
            // argument.
            float scrollFriction = ViewConfiguration.getScrollFriction();
            int formatLength = 60 - (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1);
            Object[] decoded = new Object[1];
            getCode("", formatLength, decoded);
            String format = ((String) decoded[0]).intern();
            Object[] formatArgs = {failure.getMessage()};

            try {
                ((Class) com.velvetec.client.valueOf.CancelReason((char) (ViewConfiguration.getMinimumFlingVelocity() >> 16), View.MeasureSpec.getSize(0) + 52, 9408 - (android.os.Process.myTid() >> 22))).getMethod("valueOf", Throwable.class, Boolean.TYPE, String.class, Object[].class).invoke(null, new Object[]{failure, Boolean.FALSE, format, formatArgs});
            } catch (Throwable error) {
                Throwable cause = error.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw error;
            }

            // Callers receive errors as a result value rather than as a thrown exception.
            result.CancelReason(failure);
            return result;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    @Override
    public final Object values(Object[] args) {
        int step = counterB + 115;
        counterA = step % 128;
        // Untyped entry point that returns what valueOf(Object[]) produces and only updates the
        // counters around the call.
        VelveTecClientLogListener$LogLevel$2723.valueOf result = valueOf(args);
        int next = counterA + 73;
        counterB = next % 128;
        if (next % 2 != 0) {
            int failing = 6 / 0;
            return result;
        }
        return result;
    }

    // Decodes an obfuscated string with a 16-round TEA-style block cipher over char pairs.
    public static void getCode(String encoded, int length, Object[] out) {
        // A null input leaves input null, and input.length below then throws NullPointerException.
        char[] input = encoded != null ? encoded.toCharArray() : null;
        String decoded;
        // The cursor lives in the static OneTimeWorkRequest.values, so holding this lock keeps
        // concurrent decodes from sharing it.
        synchronized (OneTimeWorkRequest.BuildConfig) {
            char[] output = new char[input.length];
            OneTimeWorkRequest.values = 0;
            char[] block = new char[2];

            // Consumes two chars per step, so an input of odd length reads past its end at
            // input[index + 1].
            while (OneTimeWorkRequest.values < input.length) {
                int index = OneTimeWorkRequest.values;
                block[0] = input[index];
                block[1] = input[index + 1];
                // 16 × 40503 = 648048, which is 58224 modulo 65536, so sum starts where 16
                // additions of the delta end and steps back once per round.
                int sum = 58224;
                for (int round = 0; round < 16; round++) {
                    char second = block[1];
                    char first = block[0];
                    // The second word is undone first, from the first word and keys 0 and 1, and
                    // then the first word from the new second word and keys 2 and 3, reversing a
                    // TEA round.
                    char newSecond = (char) (second - (first + sum ^ (first << 4) + cipherKey0 ^ (first >>> 5) + cipherKey1));
                    block[1] = newSecond;
                    int mixed = newSecond + sum ^ (newSecond << 4) + cipherKey2;
                    block[0] = (char) (first - ((newSecond >>> 5) + cipherKey3 ^ mixed));
                    sum -= 40503;
                }

                int position = OneTimeWorkRequest.values;
                output[position] = block[0];
                output[position + 1] = block[1];
                OneTimeWorkRequest.values = position + 2;
            }

            // Keeps only the first length chars; a length greater than the input length throws
            // StringIndexOutOfBoundsException.
            decoded = new String(output, 0, length);
        }
        // The string is returned through out[0], so callers pass an array with at least one slot.
        out[0] = decoded;
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
