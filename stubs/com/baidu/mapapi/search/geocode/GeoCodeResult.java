// Stand-in for the Baidu search SDK's GeoCodeResult (address to point). The app never asks for
// one, so GeoCoder never gives one.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
    GeoCodeResult() {
    }
}
