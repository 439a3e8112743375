// Stand-in for the Baidu search SDK's VehicleInfo: the vehicle of a transit step.
package com.baidu.mapapi.search.core;

public class VehicleInfo {
    private final String title;

    /**
     * The stand-in's own constructor, for the stand-in RoutePlanSearch.
     */
    public VehicleInfo(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
