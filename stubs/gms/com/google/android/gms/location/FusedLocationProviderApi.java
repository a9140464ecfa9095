// Stand-in for Google Play services' fused location provider: it forwards the fixes of the
// device's own GPS provider (android.location.LocationManager) to the app's listener.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
    private final Map<LocationListener, android.location.LocationListener> forwarders =
            new HashMap<LocationListener, android.location.LocationListener>();

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationListener listener) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        removeLocationUpdates(client, listener);
        android.location.LocationListener forwarder = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, 0f,
                forwarder, Looper.getMainLooper());
        forwarders.put(listener, forwarder);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener forwarder = forwarders.remove(listener);
        if (forwarder != null) {
            locationManager(client).removeUpdates(forwarder);
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
