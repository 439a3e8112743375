// Stand-in for the Baidu search SDK's GeoCoder. A reverse geocode asks the platform Geocoder
// (with the context given to SDKInitializer) and answers on the main thread: the city is
// Address.getLocality(); with no address or no city, error is RESULT_NOT_FOUND and the city null.
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng location = option.location;
        handler.post(() -> {
            if (listener != null) {
                listener.onGetReverseGeoCodeResult(reverseGeoCode(location));
            }
        });
        return true;
    }

    /**
     * Drops the listener and any answer not given yet.
     */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static ReverseGeoCodeResult reverseGeoCode(LatLng location) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        Address address = location == null ? null : lookUpAddress(location);
        if (address != null) {
            result.getAddressDetail().city = address.getLocality();
        }
        if (result.getAddressDetail().city == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        return result;
    }

    private static Address lookUpAddress(LatLng location) {
        Context context = SDKInitializer.getContext();
        if (context == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(location.latitude, location.longitude, 1);
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }
}
