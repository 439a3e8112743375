// Stand-in for the Baidu search SDK's WalkingRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class WalkingRouteResult extends SearchResult {
    final List<WalkingRouteLine> routeLines = new ArrayList<>();

    WalkingRouteResult() {
    }

    /**
     * Empty unless error is NO_ERROR.
     */
    public List<WalkingRouteLine> getRouteLines() {
        return routeLines;
    }

    /**
     * Always null here (see SuggestAddrInfo).
     */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
