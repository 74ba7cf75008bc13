/*
 * Runnable that reflectively calls put and then fromCode, each with no arguments, on one IpError.
 * Each call goes through a class resolved by com.velvetec.client.valueOf.CancelReason. A failure
 * in either call ends run at once and is thrown unchecked.
 */
package com.velvetec.internal;

import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

public final class IpErrorPutTask implements Runnable {
    public IpError ipError;

    public IpErrorPutTask(IpError ipError) {
        this.ipError = ipError;
    }

    @Override
    public final void run() {
        try {
            // put always runs before fromCode, and fromCode is skipped if put throws.
            IpError error = this.ipError;

            try {
                long zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout();
                ((Class) com.velvetec.client.valueOf.CancelReason((char) View.combineMeasuredStates(0, 0), ExpandableListView.getPackedPositionGroup(0L) + 56, (zoomControlsTimeout < 0L ? -1 : zoomControlsTimeout == 0L ? 0 : 1) + 10261)).getDeclaredMethod("put").invoke(error);
            } catch (Throwable failure) {
                // An exception thrown by put itself arrives wrapped by reflection, so its cause is
                // rethrown in its place.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw failure;
            }

            error = this.ipError;

            try {
                ((Class) com.velvetec.client.valueOf.CancelReason((char) View.MeasureSpec.getMode(0), (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 58, (ViewConfiguration.getTapTimeout() >> 16) + 10204)).getDeclaredMethod("fromCode").invoke(error);
            } catch (Throwable failure) {
                // Same unwrapping for fromCode.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw failure;
            }
        } catch (Throwable thrown) {
            // Passes the throwable on unchanged and unchecked.
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
