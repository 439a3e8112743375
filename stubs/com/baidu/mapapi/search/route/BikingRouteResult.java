// Stand-in for the Baidu search SDK's BikingRouteResult.
package com.baidu.mapapi.search.route;

public class BikingRouteResult extends RouteResult<BikingRouteLine> {
    BikingRouteResult() {
    }
}
