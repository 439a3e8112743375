// Stand-in for the Baidu location SDK's LocationClient. Each start gives one fix from the device
// through the platform LocationManager (the newest last known location of the GPS, network or
// fused provider, or else the first update from the enabled ones), with the city and place
// description from the platform Geocoder. The listener gets the BDLocation on the main thread.
// Without the location permission, an enabled provider or an update within LOCATE_TIMEOUT_MS, it
// gets a failed one (latitude and longitude 0, city and place description null).
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.baidu.mapapi.SDKInitializer;

public class LocationClient {
    private static final long LOCATE_TIMEOUT_MS = 10000;
    private static final String[] PROVIDERS = {
            LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.FUSED_PROVIDER};

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BDAbstractLocationListener listener;

    private final Runnable locateTask = this::locate;
    private final Runnable timeoutTask = () -> onUpdate(null);
    private final LocationListener updateListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onUpdate(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        this.listener = listener;
    }

    /**
     * See LocationClientOption: the option changes nothing here.
     */
    public void setLocOption(LocationClientOption option) {
    }

    public void start() {
        handler.post(locateTask);
    }

    public void stop() {
        handler.removeCallbacks(locateTask);
        handler.removeCallbacks(timeoutTask);
        removeUpdates();
    }

    public void restart() {
        stop();
        start();
    }

    private void locate() {
        if (!hasPermission()) {
            deliver(null);
            return;
        }
        LocationManager manager = locationManager();
        Location last = null;
        for (String provider : PROVIDERS) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (last == null || location.getTime() > last.getTime())) {
                    last = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // This provider is missing or not allowed; the next one may answer.
            }
        }
        if (last != null) {
            deliver(last);
            return;
        }
        boolean requested = false;
        for (String provider : PROVIDERS) {
            try {
                if (manager.isProviderEnabled(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0f, updateListener, Looper.getMainLooper());
                    requested = true;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // As above.
            }
        }
        if (requested) {
            handler.postDelayed(timeoutTask, LOCATE_TIMEOUT_MS);
        } else {
            deliver(null);
        }
    }

    /**
     * The first update, or null when the wait timed out.
     */
    private void onUpdate(Location location) {
        handler.removeCallbacks(timeoutTask);
        removeUpdates();
        deliver(location);
    }

    private void deliver(Location location) {
        BDLocation bdLocation = new BDLocation();
        if (location != null) {
            bdLocation.latitude = location.getLatitude();
            bdLocation.longitude = location.getLongitude();
            Address address = SDKInitializer.lookUpAddress(context, location.getLatitude(), location.getLongitude());
            if (address != null) {
                bdLocation.city = address.getLocality();
                if (address.getMaxAddressLineIndex() >= 0) {
                    bdLocation.locationDescribe = address.getAddressLine(0);
                }
            }
        }
        listener.onReceiveLocation(bdLocation);
    }

    private boolean hasPermission() {
        return granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private boolean granted(String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private LocationManager locationManager() {
        return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void removeUpdates() {
        try {
            locationManager().removeUpdates(updateListener);
        } catch (SecurityException | IllegalArgumentException e) {
            // Nothing was requested.
        }
    }
}
