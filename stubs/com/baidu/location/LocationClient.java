// Stand-in for the Baidu location SDK's LocationClient. The fix comes from the device through the
// platform LocationManager (the newest last known location of the GPS, network or fused provider,
// or else the first update from the enabled ones), and the city and place description from the
// platform Geocoder. Listeners get each BDLocation on the main thread. Without the location
// permission, an enabled provider or an update within LOCATE_TIMEOUT_MS, they get a failed one
// (locType TypeCriteriaException, city null).
package com.baidu.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final long LOCATE_TIMEOUT_MS = 10000;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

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
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(locateTask);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locateTask);
        handler.removeCallbacks(timeoutTask);
        removeUpdates();
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    private void locate() {
        LocationManager manager = locationManager();
        if (manager == null || !hasPermission()) {
            deliver(null);
            return;
        }
        Location last = null;
        for (String provider : providers()) {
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
        for (String provider : providers()) {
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
        if (started) {
            deliver(location);
        }
    }

    private void deliver(Location location) {
        BDLocation bdLocation = location != null ? toBDLocation(location) : new BDLocation();
        for (BDAbstractLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(bdLocation);
        }
        if (started && option.scanSpan >= 1000) {
            handler.postDelayed(locateTask, option.scanSpan);
        }
    }

    private BDLocation toBDLocation(Location location) {
        BDLocation bdLocation = new BDLocation();
        bdLocation.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        bdLocation.latitude = location.getLatitude();
        bdLocation.longitude = location.getLongitude();
        if (option.isNeedAddress || option.isNeedLocationDescribe) {
            Address address = lookUpAddress(location.getLatitude(), location.getLongitude());
            if (address != null) {
                if (option.isNeedAddress) {
                    bdLocation.city = address.getLocality();
                }
                if (option.isNeedLocationDescribe && address.getMaxAddressLineIndex() >= 0) {
                    bdLocation.locationDescribe = address.getAddressLine(0);
                }
            }
        }
        return bdLocation;
    }

    private Address lookUpAddress(double latitude, double longitude) {
        if (!Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private List<String> providers() {
        List<String> providers = new ArrayList<>();
        if (option.openGps) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        providers.add(LocationManager.NETWORK_PROVIDER);
        providers.add(LocationManager.FUSED_PROVIDER);
        return providers;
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
        LocationManager manager = locationManager();
        if (manager == null) {
            return;
        }
        try {
            manager.removeUpdates(updateListener);
        } catch (SecurityException | IllegalArgumentException e) {
            // Nothing was requested.
        }
    }
}
