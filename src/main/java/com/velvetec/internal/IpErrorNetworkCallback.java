/*
 * Relays connectivity callbacks for one IpError. When a network becomes available, that network
 * goes in a one-element array to the getCode method of a new NetworkConnectionOpener. When no
 * network is available, it reflectively calls two no-argument methods on the IpError, put and then
 * fromCode, each through a class resolved by com.velvetec.client.valueOf.CancelReason.
 */
package com.velvetec.internal;

import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;

public final class IpErrorNetworkCallback extends ConnectivityManager.NetworkCallback {
    public IpError ipError;

    public IpErrorNetworkCallback(IpError ipError) {
        this.ipError = ipError;
    }

    @Override
    public final void onAvailable(@NonNull Network network) {
        super.onAvailable(network);
        (new NetworkConnectionOpener(this.ipError)).getCode(new Network[]{network});
    }

    @Override
    public final void onUnavailable() {
        try {
            super.onUnavailable();
            // Both reflective calls target this same IpError, and an exception from put means
            // fromCode is never reached.
            IpError error = this.ipError;

            try {
                ((Class) com.velvetec.client.valueOf.CancelReason((char) (8098 - (ViewConfiguration.getLongPressTimeout() >> 16)), TextUtils.getOffsetBefore("", 0) + 66, Color.red(0) + 10318)).getDeclaredMethod("put").invoke(error);
            } catch (Throwable failure) {
                // Unwraps the invoked method's own exception from the reflection wrapper so that
                // callers see it.
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw failure;
            }

            error = this.ipError;

            try {
                ((Class) com.velvetec.client.valueOf.CancelReason((char) (8098 - (ViewConfiguration.getTapTimeout() >> 16)), 66 - ExpandableListView.getPackedPositionType(0L), 10318 - TextUtils.indexOf("", "", 0))).getMethod("fromCode").invoke(error);
            } catch (Throwable failure) {
                Throwable cause = failure.getCause();
                if (cause != null) {
                    throw cause;
                }

                throw failure;
            }
        } catch (Throwable thrown) {
            // Lets checked throwables escape this callback, which declares none.
            throw rethrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
