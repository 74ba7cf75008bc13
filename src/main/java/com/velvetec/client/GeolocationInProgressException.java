package com.velvetec.client;

/** Thrown by requestGeolocation while an earlier request still runs. */
public class GeolocationInProgressException extends Exception {

    public GeolocationInProgressException() {
        super("Geolocation in progress");
    }
}
