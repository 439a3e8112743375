// Stand-in for the Baidu search SDK's GeoCoder. A reverse geocode asks the platform Geocoder
// (with the context given to SDKInitializer) and answers on the main thread: the city is
// Address.getLocality(), or null when nothing was found.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;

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
            ReverseGeoCodeResult result = new ReverseGeoCodeResult();
            Address address = SDKInitializer.lookUpAddress(SDKInitializer.getContext(), location.latitude, location.longitude);
            if (address != null) {
                result.getAddressDetail().city = address.getLocality();
            }
            listener.onGetReverseGeoCodeResult(result);
        });
        return true;
    }

    /** Drops any answer not yet delivered. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
