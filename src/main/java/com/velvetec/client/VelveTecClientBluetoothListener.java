package com.velvetec.client;

/**
 * Set when the geolocation needs Bluetooth: hears why it can't be used. The action names what
 * would make it usable (the intent action or the permission to ask for).
 */
public interface VelveTecClientBluetoothListener {

    void onBluetoothDisable(String action);

    void onBluetoothPermissionNotGranted(String action);
}
