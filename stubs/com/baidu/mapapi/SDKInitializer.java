// Stand-in for the Baidu map SDK's SDKInitializer: there is no engine to start, so it only keeps
// the application context, which the stand-in GeoCoder needs for the platform Geocoder.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import java.io.IOException;
import java.util.List;

public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /**
     * The stand-in's own accessor: the context given to initialize().
     */
    public static Context getContext() {
        return context;
    }

    /**
     * The stand-in's own helper, for GeoCoder and the stand-in LocationClient: the platform
     * Geocoder's first address at the point, or null.
     */
    public static Address lookUpAddress(Context context, double latitude, double longitude) {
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
}
