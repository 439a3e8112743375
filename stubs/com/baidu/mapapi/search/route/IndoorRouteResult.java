// Stand-in for the Baidu search SDK's IndoorRouteResult, as far as the app names it (a listener
// parameter). The stand-in search never gives one.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

public class IndoorRouteResult extends SearchResult {
    IndoorRouteResult() {
    }
}
