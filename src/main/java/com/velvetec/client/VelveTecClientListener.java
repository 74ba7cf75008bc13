package com.velvetec.client;

/** Hears the outcome of a geolocation request. */
public interface VelveTecClientListener {

    void onGeolocationAvailable(String geopacket);

    void onGeolocationFailed(Error error, String geopacket);
}
