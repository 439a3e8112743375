// Stand-in for the Baidu search SDK's RoutePlanSearch. No route service is asked: each search
// answers on the main thread with one line straight from the start node to the end node. A transit
// line also has steps covering the straight-line distance and takes that distance at bus speed.
package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {
    // In metres per second.
    private static final double TRANSIT_SPEED = 6;
    // A transit line walks a tenth of the distance at each end, at most this many metres.
    private static final int TRANSIT_MAX_WALK = 500;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean walkingSearch(WalkingRoutePlanOption option) {
        WalkingRouteResult result = new WalkingRouteResult();
        result.routeLines.add(new WalkingRouteLine(starting(option.mFrom), terminal(option.mTo)));
        handler.post(() -> listener.onGetWalkingRouteResult(result));
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        BikingRouteResult result = new BikingRouteResult();
        result.routeLines.add(new BikingRouteLine(starting(option.mFrom), terminal(option.mTo)));
        handler.post(() -> listener.onGetBikingRouteResult(result));
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        DrivingRouteResult result = new DrivingRouteResult();
        result.routeLines.add(new DrivingRouteLine(starting(option.mFrom), terminal(option.mTo)));
        handler.post(() -> listener.onGetDrivingRouteResult(result));
        return true;
    }

    /**
     * The line walks to a stop, rides one bus ("公交") and walks from the last stop.
     */
    public boolean transitSearch(TransitRoutePlanOption option) {
        LatLng from = option.mFrom.location;
        LatLng to = option.mTo.location;
        int distance = distance(from, to);
        int walk = Math.min(distance / 10, TRANSIT_MAX_WALK);
        double fraction = distance == 0 ? 0 : (double) walk / distance;
        RouteNode starting = starting(option.mFrom);
        RouteNode terminal = terminal(option.mTo);
        RouteNode boarding = new RouteNode("上车站", pointBetween(from, to, fraction));
        RouteNode alighting = new RouteNode("下车站", pointBetween(from, to, 1 - fraction));
        List<TransitRouteLine.TransitStep> steps = new ArrayList<>();
        steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
                starting, boarding, walk, null));
        steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE,
                boarding, alighting, distance - 2 * walk, new VehicleInfo("公交")));
        steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
                alighting, terminal, walk, null));
        TransitRouteResult result = new TransitRouteResult();
        result.routeLines.add(new TransitRouteLine(starting, terminal, steps, (int) Math.round(distance / TRANSIT_SPEED)));
        handler.post(() -> listener.onGetTransitRouteResult(result));
        return true;
    }

    /** Drops any answer not yet delivered. */
    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    private static RouteNode starting(PlanNode node) {
        return new RouteNode("起点", node.location);
    }

    private static RouteNode terminal(PlanNode node) {
        return new RouteNode("终点", node.location);
    }

    /**
     * The straight-line distance in metres.
     */
    private static int distance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return Math.round(results[0]);
    }

    private static LatLng pointBetween(LatLng from, LatLng to, double fraction) {
        return new LatLng(from.latitude + (to.latitude - from.latitude) * fraction,
                from.longitude + (to.longitude - from.longitude) * fraction);
    }
}
