package com.velvetec.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioTrack;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

/** Receives one broadcast, merges a boolean extra into a shared flag and unregisters itself. */
public final class UnsupportedBluetoothException$16524$1 extends BroadcastReceiver {
    public static int BuildConfig = -287496272;
    public static int CancelReason = 2133029318;
    public static int CustomFields = 1;
    public static int fromCode;
    public static int valueOf_2 = 112;
    public static short[] values;
    public static byte[] getCode = {-103, -1, -15, 17, -2, -9, 0, -1, 12};

    /** Decodes an obfuscated string into {@code out[0]}. */
    public static void getCode(int index, int firstChar, byte key, short shift, int length, Object[] out) {
        String result;
        // Held for the whole decode because the cursor and the previous character live in static
        // fields of OneTimeWorkRequest$Builder, so concurrent calls would corrupt each other.
        synchronized (OneTimeWorkRequest$Builder.CancelReason) {
            StringBuilder builder = new StringBuilder();
            int lengthOffset = valueOf_2;
            int count = length + lengthOffset;
            int readLength;
            // A count of -1 means the length is taken from the table entry at CancelReason + index
            // instead of from the argument.
            if (count == -1) {
                readLength = 1;
            } else {
                readLength = 0;
            }
            if (readLength != 0) {
                // The length is stored in the data itself.
                byte[] data = UnsupportedBluetoothException$16524$1.getCode;
                // The byte table wins whenever it is set; the short table is read only when the
                // byte table is null.
                if (data != null) {
                    count = (byte) (data[CancelReason + index] + lengthOffset);
                } else {
                    count = (short) (values[CancelReason + index] + lengthOffset);
                }
            }
            // A count of zero or less yields an empty string.
            if (count > 0) {
                // The cursor starts at the far end of the entry and moves backwards, so table
                // entries are read in reverse order.
                OneTimeWorkRequest$Builder.getCode = index + count - 2 + CancelReason + (readLength != 0 ? 1 : 0);
                // Each later character is the previous character plus a decoded table value, so
                // one altered entry shifts every character after it.
                builder.append(OneTimeWorkRequest$Builder.valueOf = (char) (firstChar + BuildConfig));
                OneTimeWorkRequest$Builder.BuildConfig = OneTimeWorkRequest$Builder.valueOf;
                OneTimeWorkRequest$Builder.values = 1;
                while (OneTimeWorkRequest$Builder.values < count) {
                    byte[] data = UnsupportedBluetoothException$16524$1.getCode;
                    if (data != null) {
                        byte value = data[OneTimeWorkRequest$Builder.getCode--];
                        OneTimeWorkRequest$Builder.valueOf = (char) (OneTimeWorkRequest$Builder.BuildConfig
                                + ((byte) (value + shift) ^ key));
                    } else {
                        short value = values[OneTimeWorkRequest$Builder.getCode--];
                        OneTimeWorkRequest$Builder.valueOf = (char) (OneTimeWorkRequest$Builder.BuildConfig
                                + ((short) (value + shift) ^ key));
                    }
                    builder.append(OneTimeWorkRequest$Builder.valueOf);
                    OneTimeWorkRequest$Builder.BuildConfig = OneTimeWorkRequest$Builder.valueOf;
                    OneTimeWorkRequest$Builder.values++;
                }
            }
            result = builder.toString();
        }
        // The result is copied into the array outside the lock; only out[0] is written.
        out[0] = result;
    }

    @Override
    public final void onReceive(Context context, Intent resultIntent) {
        try {
            // The ternary is true exactly when the intent is non-null; the extras bundle must also
            // be non-null.
            if ((resultIntent != null ? 56 : 19) != 19 && resultIntent.getExtras() != null) {
                char c = (char) (34714 - android.os.Process.getGidForName(""));
                int i = 48 - TextUtils.indexOf("", '0', 0, 0);
                float fraction = TypedValue.complexToFraction(0, 0.0F, 0.0F);
                boolean enabled = true;
                int counter;
                // When the shared flag is already true, the extra is not read and the flag stays
                // true, so the result is the OR of the flag and the extra.
                if (!((Class<?>) com.velvetec.client.valueOf.CancelReason(c, i,
                        (fraction > 0.0F ? 1 : fraction == 0.0F ? 0 : -1) + 10546))
                        .getField("getCode").getBoolean(null)) {
                    counter = CustomFields + 13;
                    fromCode = counter % 128;
                    int parity = counter % 2;
                    Bundle extras = resultIntent.getExtras();
                    int index = Gravity.getAbsoluteGravity(0, 0) - 2133029318;
                    float maxVolume = AudioTrack.getMaxVolume();
                    int firstChar = 287496372 - (maxVolume > 0.0F ? 1 : maxVolume == 0.0F ? 0 : -1);
                    byte key = (byte) (-1 - TextUtils.lastIndexOf("", '0', 0));
                    short shift = (short) View.resolveSizeAndState(0, 0, 0);
                    int length = -114 - android.os.Process.getGidForName("");
                    Object[] objects = new Object[1];
                    getCode(index, firstChar, key, shift, length, objects);
                    // A missing key reads as false from Bundle.getBoolean, which clears enabled.
                    if (!extras.getBoolean(((String) objects[0]).intern())) {
                        enabled = false;
                    } else {
                        counter = CustomFields + 105;
                        fromCode = counter % 128;
                        parity = counter % 2;
                    }
                } else {
                    counter = CustomFields + 105;
                    fromCode = counter % 128;
                    int parity = counter % 2;
                }
                char c1 = (char) (34715 - (KeyEvent.getMaxKeyCode() >> 16));
                int i1 = 48 - TextUtils.lastIndexOf("", '0', 0);
                float scrollFriction = ViewConfiguration.getScrollFriction();
                ((Class<?>) com.velvetec.client.valueOf.CancelReason(c1, i1,
                        (scrollFriction > 0.0F ? 1 : scrollFriction == 0.0F ? 0 : -1) + 10545)).getField("getCode")
                        .setBoolean(null, enabled);
                // The receiver unregisters only after an intent with extras; intents without
                // extras leave it registered.
                try {
                    context.unregisterReceiver(this);
                } catch (Exception exception) {
                    // The receiver may already be unregistered.
                }
                return;
            }
            int counter = CustomFields + 53;
            fromCode = counter % 128;
            int parity = counter % 2;
        } catch (Throwable undeclared) {
            // Checked reflection exceptions propagate unchanged instead of being wrapped.
            throw sneakyThrow(undeclared);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original throwable is thrown as is; the return
        // type lets callers write "throw".
        throw (T) thrown;
    }
}
