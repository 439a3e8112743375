// Stand-in for the Baidu search SDK's BikingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class BikingRouteResult extends SearchResult {
    final List<BikingRouteLine> routeLines = new ArrayList<>();

    BikingRouteResult() {
    }

    /**
     * Empty unless error is NO_ERROR.
     */
    public List<BikingRouteLine> getRouteLines() {
        return routeLines;
    }

    /**
     * Always null here (see SuggestAddrInfo).
     */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
