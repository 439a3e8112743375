// Part of the Baidu search SDK stand-in, not a class of the SDK: what the four *RouteResult
// classes share, the answer's route lines.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

abstract class RouteResult<L extends RouteLine> extends SearchResult {
    final List<L> routeLines = new ArrayList<>();

    /**
     * One line here (see RoutePlanSearch).
     */
    public List<L> getRouteLines() {
        return routeLines;
    }

    /**
     * Always null here (see SuggestAddrInfo).
     */
    public SuggestAddrInfo getSuggestAddrInfo() {
        return null;
    }
}
