package com.velvetec.client;

/** Resolves the SDK's hidden class and member names from their encoded table positions. */
public final class valueOf {

    /**
     * Refuses: the SDK's hidden strings stay encoded in this project, so no name is decoded and
     * the calls that need one fail with this exception.
     */
    public static Object CancelReason(char first, int length, int offset) {
        throw new UnsupportedOperationException("hidden SDK strings are not decoded");
    }
}
