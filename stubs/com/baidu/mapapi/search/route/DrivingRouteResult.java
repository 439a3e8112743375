// Stand-in for the Baidu search SDK's DrivingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteResult extends SearchResult {
    final List<DrivingRouteLine> routeLines = new ArrayList<>();

    DrivingRouteResult() {
    }

    /**
     * Empty unless error is NO_ERROR.
     */
    public List<DrivingRouteLine> getRouteLines() {
        return routeLines;
    }

    /**
     * Always null here (see SuggestAddrInfo).
     */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
