// Stand-in for the Baidu search SDK's RouteStep: one leg of a route line.
package com.baidu.mapapi.search.core;

public class RouteStep {
    private final int distance;

    protected RouteStep(int distance) {
        this.distance = distance;
    }

    /**
     * In metres.
     */
    public int getDistance() {
        return distance;
    }
}
