package com.velvetec.internal;

public final class VelveTecClientLogListener$LogLevel$2723 {

    /** The outcome of a call: empty, or the exception it failed with. */
    public static class valueOf {
        public Exception failure;

        public final void CancelReason(Exception failure) {
            this.failure = failure;
        }
    }
}
