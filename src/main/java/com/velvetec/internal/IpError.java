package com.velvetec.internal;

import androidx.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/** Fetches the reply of the SDK's IP service over a chosen network. */
public class IpError {
    public final URL url;

    public IpError(@NonNull URL url) {
        this.url = url;
    }

    /** Opens the connection; subclasses pick the route. */
    public abstract class valueOf {

        public abstract URLConnection CancelReason(Object network, @NonNull URL url) throws IOException;

        /** Reads the reply over the first given network, or over the default route when none is given. */
        public final String getCode(Object... networks) {
            Object network = networks != null && networks.length > 0 ? networks[0] : null;
            try {
                URLConnection connection = CancelReason(network, url);
                try (InputStream in = connection.getInputStream()) {
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        body.write(buffer, 0, n);
                    }
                    return body.toString("UTF-8");
                }
            } catch (IOException e) {
                return null;
            }
        }
    }
}
