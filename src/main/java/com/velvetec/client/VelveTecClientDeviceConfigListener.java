package com.velvetec.client;

import java.util.Set;

/** Hears that the device's settings keep a geolocation from running. */
public interface VelveTecClientDeviceConfigListener {

    /**
     * The given location services are disabled. Returns true when the listener has handled it;
     * otherwise the request also fails through VelveTecClientListener.onGeolocationFailed.
     */
    boolean onLocationServicesDisabled(Set<IVelveTecClient.LocationServiceType> serviceTypes);
}
