// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient delivers it.
package com.baidu.location;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    /**
     * No fix: no location permission, no enabled provider, or no update in time. A location of
     * this type has latitude and longitude 0 and no city or description.
     */
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;

    int locType = TypeCriteriaException;
    double latitude;
    double longitude;
    String city;
    String locationDescribe;

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * The city name from the platform Geocoder (Address.getLocality()), or null.
     */
    public String getCity() {
        return city;
    }

    /**
     * The place description from the platform Geocoder (Address.getAddressLine(0)), or null.
     */
    public String getLocationDescribe() {
        return locationDescribe;
    }
}
