package com.velvetec.client;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The geolocation client: takes a fix from the device's location providers and hands it, with the
 * user id, licence, reason and custom fields, as a geopacket to the event listener. The server that
 * receives the geopacket judges it; the client only reports what the device gives.
 */
public final class VelveTecClient implements IVelveTecClient {
    private static final int ERROR_LOCATION_SERVICES_DISABLED = 601;
    private static final int ERROR_LOCATION_PERMISSION = 602;
    private static final int ERROR_NO_LOCATION = 603;
    private static final int ERROR_LICENSE_MISSING = 607;
    /** A last known fix older than this is not used; a current one is asked for instead. */
    private static final long MAX_LAST_KNOWN_AGE_MS = 2 * 60 * 1000L;
    private static final long FIX_TIMEOUT_MS = 30 * 1000L;

    private static VelveTecClient instance;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> customFields = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private volatile VelveTecClientListener eventListener;
    private volatile VelveTecClientDeviceConfigListener deviceConfigEventListener;
    private volatile VelveTecClientBluetoothListener bluetoothListener;
    private volatile String userId;
    private volatile String license;
    private volatile String geolocationReason;
    private boolean inProgress;
    private FixListener pendingFix;

    private VelveTecClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @NonNull
    public static synchronized VelveTecClient getInstance(@NonNull Context context) {
        if (instance == null) {
            instance = new VelveTecClient(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Checks the licence, Bluetooth (when a Bluetooth listener is set) and the location services,
     * then hands on the newest recent last known fix of the enabled providers, or else their first
     * current fix. Each request ends in exactly one listener call.
     */
    @Override
    public void requestGeolocation() throws GeolocationInProgressException {
        synchronized (this) {
            if (inProgress) {
                throw new GeolocationInProgressException();
            }
            inProgress = true;
        }
        String currentLicense = license;
        if (currentLicense == null || currentLicense.trim().isEmpty()) {
            fail(new Error(ERROR_LICENSE_MISSING, "License missing"));
            return;
        }
        VelveTecClientBluetoothListener bluetooth = bluetoothListener;
        if (bluetooth != null && !bluetoothUsable(bluetooth)) {
            return;
        }
        List<String> providers = new ArrayList<>();
        Set<LocationServiceType> disabled = EnumSet.noneOf(LocationServiceType.class);
        checkProvider(LocationManager.GPS_PROVIDER, LocationServiceType.GPS, providers, disabled);
        checkProvider(LocationManager.NETWORK_PROVIDER, LocationServiceType.NETWORK, providers, disabled);
        if (providers.isEmpty()) {
            VelveTecClientDeviceConfigListener deviceConfig = deviceConfigEventListener;
            finish();
            if (deviceConfig == null || !deviceConfig.onLocationServicesDisabled(disabled)) {
                fail(new Error(ERROR_LOCATION_SERVICES_DISABLED, "Location services disabled"));
            }
            return;
        }
        try {
            Location last = lastKnownLocation(providers);
            if (last != null) {
                deliver(last);
                return;
            }
            requestCurrentLocation(providers);
        } catch (SecurityException e) {
            fail(new Error(ERROR_LOCATION_PERMISSION, "Location permission not granted"));
        }
    }

    private boolean bluetoothUsable(VelveTecClientBluetoothListener bluetooth) {
        if (Build.VERSION.SDK_INT >= 31 && context.checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT)
                != PackageManager.PERMISSION_GRANTED) {
            finish();
            bluetooth.onBluetoothPermissionNotGranted(Manifest.permission.BLUETOOTH_CONNECT);
            return false;
        }
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        if (adapter == null || !adapter.isEnabled()) {
            finish();
            bluetooth.onBluetoothDisable(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            return false;
        }
        return true;
    }

    private void checkProvider(String provider, LocationServiceType type, List<String> enabled,
                               Set<LocationServiceType> disabled) {
        boolean locationOn = Build.VERSION.SDK_INT < 28 || locationManager.isLocationEnabled();
        if (locationOn && locationManager.isProviderEnabled(provider)) {
            enabled.add(provider);
        } else {
            disabled.add(type);
        }
    }

    private Location lastKnownLocation(List<String> providers) {
        Location newest = null;
        for (String provider : providers) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null
                    || location.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = location;
            }
        }
        long ageMs = newest == null ? Long.MAX_VALUE
                : (SystemClock.elapsedRealtimeNanos() - newest.getElapsedRealtimeNanos()) / 1_000_000L;
        return ageMs <= MAX_LAST_KNOWN_AGE_MS ? newest : null;
    }

    private void requestCurrentLocation(List<String> providers) {
        final FixListener listener = new FixListener();
        synchronized (this) {
            pendingFix = listener;
        }
        try {
            for (String provider : providers) {
                locationManager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            endPendingFix(listener);
            throw e;
        }
        handler.postDelayed(listener, FIX_TIMEOUT_MS);
    }

    /** Ends the pending current-fix request; false when it has already ended. */
    private synchronized boolean endPendingFix(FixListener listener) {
        if (pendingFix != listener) {
            return false;
        }
        pendingFix = null;
        locationManager.removeUpdates(listener);
        handler.removeCallbacks(listener);
        return true;
    }

    private synchronized void finish() {
        inProgress = false;
    }

    private void fail(Error error) {
        finish();
        VelveTecClientListener listener = eventListener;
        if (listener != null) {
            listener.onGeolocationFailed(error, null);
        }
    }

    private void deliver(Location location) {
        String geopacket;
        try {
            geopacket = geopacket(location);
        } catch (JSONException e) {
            fail(new Error(ERROR_NO_LOCATION, "Location could not be encoded: " + e.getMessage()));
            return;
        }
        finish();
        VelveTecClientListener listener = eventListener;
        if (listener != null) {
            listener.onGeolocationAvailable(geopacket);
        }
    }

    /** The fix and the request's details as JSON; times are milliseconds since the epoch. */
    private String geopacket(Location location) throws JSONException {
        JSONObject fix = new JSONObject()
                .put("latitude", location.getLatitude())
                .put("longitude", location.getLongitude())
                .put("accuracy", location.hasAccuracy() ? location.getAccuracy() : JSONObject.NULL)
                .put("provider", location.getProvider())
                .put("time", location.getTime())
                .put("mock", Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider());
        Map<String, String> fields;
        synchronized (customFields) {
            fields = new LinkedHashMap<>(customFields);
        }
        return new JSONObject()
                .put("userId", userId)
                .put("license", license)
                .put("geolocationReason", geolocationReason)
                .put("customFields", new JSONObject(fields))
                .put("time", System.currentTimeMillis())
                .put("location", fix)
                .toString();
    }

    /** Takes the first current fix; run by the handler when none came in time. */
    private final class FixListener implements LocationListener, Runnable {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            if (endPendingFix(this)) {
                deliver(location);
            }
        }

        @Override
        public void run() {
            if (endPendingFix(this)) {
                fail(new Error(ERROR_NO_LOCATION, "No location fix"));
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(@NonNull String provider) {
        }

        @Override
        public void onProviderDisabled(@NonNull String provider) {
        }
    }

    public VelveTecClientListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(VelveTecClientListener eventListener) {
        this.eventListener = eventListener;
    }

    public VelveTecClientDeviceConfigListener getDeviceConfigEventListener() {
        return deviceConfigEventListener;
    }

    public void setDeviceConfigEventListener(VelveTecClientDeviceConfigListener deviceConfigEventListener) {
        this.deviceConfigEventListener = deviceConfigEventListener;
    }

    public VelveTecClientBluetoothListener getBluetoothListener() {
        return bluetoothListener;
    }

    public void setBluetoothListener(VelveTecClientBluetoothListener bluetoothListener) {
        this.bluetoothListener = bluetoothListener;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLicense() {
        return license;
    }

    @Override
    public void setLicense(String license) {
        this.license = license;
    }

    public String getGeolocationReason() {
        return geolocationReason;
    }

    public void setGeolocationReason(String geolocationReason) {
        this.geolocationReason = geolocationReason;
    }

    /** Extra fields the geopacket carries; the caller fills the map in place. */
    @NonNull
    public Map<String, String> getCustomFields() {
        return customFields;
    }
}
