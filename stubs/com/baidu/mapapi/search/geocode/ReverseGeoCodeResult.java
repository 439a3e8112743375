// Stand-in for the Baidu search SDK's ReverseGeoCodeResult (point to address).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private final AddressComponent addressDetail = new AddressComponent();

    ReverseGeoCodeResult() {
    }

    /**
     * Never null; its fields are null when nothing was found.
     */
    public AddressComponent getAddressDetail() {
        return addressDetail;
    }

    public static class AddressComponent {
        public String city;
    }
}
