package com.velvetec.client;

import androidx.annotation.NonNull;

/** Why a geolocation request failed: a code and a message. */
public final class Error {
    private final int code;
    private final String message;

    public Error(int code, @NonNull String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    @Override
    public String toString() {
        return code + ": " + message;
    }
}
