/*
 * Opens URL connections for an IpError, bound to a given Android Network when one is passed and
 * falling back to the default route otherwise. The IpError passed to the constructor is the
 * enclosing instance of IpError.valueOf and is also kept in the field.
 */
package com.velvetec.internal;

import android.annotation.SuppressLint;
import android.net.Network;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

@SuppressLint("StaticFieldLeak")
@RequiresApi(api = 21)
public final class NetworkConnectionOpener extends IpError.valueOf {
    public IpError ipError;

    public NetworkConnectionOpener(IpError ipError) {
        // Makes the passed IpError the outer instance; a null argument throws NullPointerException
        // here.
        ipError.super();
        this.ipError = ipError;
    }

    // Opens the connection over the given network when one is supplied, otherwise over the default route.
    @Override
    public final URLConnection CancelReason(Object network, @NonNull URL url) throws IOException {
        // A non-null argument that is not a Network throws ClassCastException.
        Network target = (Network) network;
        if (target != null) {
            return target.openConnection(url);
        }

        return url.openConnection();
    }
}
