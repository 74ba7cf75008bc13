package com.velvetec.client;

/** The geolocation client. */
public interface IVelveTecClient {

    /** Starts a geolocation; the outcome reaches the listeners set on the client. */
    void requestGeolocation() throws GeolocationInProgressException;

    void setLicense(String license);

    /** The device's location services, as reported when they are disabled. */
    enum LocationServiceType {
        GPS,
        NETWORK
    }
}
