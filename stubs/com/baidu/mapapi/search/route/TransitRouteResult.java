// Stand-in for the Baidu search SDK's TransitRouteResult.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class TransitRouteResult extends SearchResult {
    final List<TransitRouteLine> routeLines = new ArrayList<>();

    TransitRouteResult() {
    }

    /**
     * Empty unless error is NO_ERROR.
     */
    public List<TransitRouteLine> getRouteLines() {
        return routeLines;
    }

    /**
     * Always null here (see SuggestAddrInfo).
     */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
