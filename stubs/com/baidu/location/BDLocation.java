// Stand-in for the Baidu location SDK's BDLocation: one fix as LocationClient delivers it.
package com.baidu.location;

public class BDLocation {
    double latitude;
    double longitude;
    String city;
    String locationDescribe;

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
