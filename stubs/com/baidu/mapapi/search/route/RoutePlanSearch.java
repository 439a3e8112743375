// Stand-in for the Baidu search SDK's RoutePlanSearch. No route service is asked: each search
// answers on the main thread with one line straight from the start node to the end node, its
// steps covering the straight-line distance and its duration that distance at the mode's speed.
// When a node has no location, the answer has error RESULT_NOT_FOUND and no lines.
package com.baidu.mapapi.search.route;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.core.VehicleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    // Speeds in metres per second.
    private static final double WALKING_SPEED = 1.2;
    private static final double BIKING_SPEED = 4;
    private static final double DRIVING_SPEED = 10;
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
        final WalkingRouteResult result = new WalkingRouteResult();
        LatLng from = locationOf(option.mFrom);
        LatLng to = locationOf(option.mTo);
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = distance(from, to);
            result.routeLines.add(new WalkingRouteLine(starting(from), terminal(to),
                    Collections.singletonList(new WalkingRouteLine.WalkingStep(distance)),
                    duration(distance, WALKING_SPEED)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetWalkingRouteResult(result);
            }
        });
        return true;
    }

    public boolean bikingSearch(BikingRoutePlanOption option) {
        final BikingRouteResult result = new BikingRouteResult();
        LatLng from = locationOf(option.mFrom);
        LatLng to = locationOf(option.mTo);
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = distance(from, to);
            result.routeLines.add(new BikingRouteLine(starting(from), terminal(to),
                    Collections.singletonList(new BikingRouteLine.BikingStep(distance)),
                    duration(distance, BIKING_SPEED)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetBikingRouteResult(result);
            }
        });
        return true;
    }

    public boolean drivingSearch(DrivingRoutePlanOption option) {
        final DrivingRouteResult result = new DrivingRouteResult();
        LatLng from = locationOf(option.mFrom);
        LatLng to = locationOf(option.mTo);
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = distance(from, to);
            result.routeLines.add(new DrivingRouteLine(starting(from), terminal(to),
                    Collections.singletonList(new DrivingRouteLine.DrivingStep(distance)),
                    duration(distance, DRIVING_SPEED)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetDrivingRouteResult(result);
            }
        });
        return true;
    }

    /**
     * The line walks to a stop, rides one bus ("公交") and walks from the last stop.
     */
    public boolean transitSearch(TransitRoutePlanOption option) {
        final TransitRouteResult result = new TransitRouteResult();
        LatLng from = locationOf(option.mFrom);
        LatLng to = locationOf(option.mTo);
        if (from == null || to == null) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            int distance = distance(from, to);
            int walk = Math.min(distance / 10, TRANSIT_MAX_WALK);
            double fraction = distance == 0 ? 0 : (double) walk / distance;
            RouteNode starting = starting(from);
            RouteNode terminal = terminal(to);
            RouteNode boarding = new RouteNode("上车站", pointBetween(from, to, fraction));
            RouteNode alighting = new RouteNode("下车站", pointBetween(from, to, 1 - fraction));
            List<TransitRouteLine.TransitStep> steps = new ArrayList<>();
            steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
                    starting, boarding, walk, null));
            steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.BUSLINE,
                    boarding, alighting, distance - 2 * walk, new VehicleInfo("公交")));
            steps.add(new TransitRouteLine.TransitStep(TransitRouteLine.TransitStep.TransitRouteStepType.WAKLING,
                    alighting, terminal, walk, null));
            result.routeLines.add(new TransitRouteLine(starting, terminal, steps, duration(distance, TRANSIT_SPEED)));
        }
        handler.post(() -> {
            if (listener != null) {
                listener.onGetTransitRouteResult(result);
            }
        });
        return true;
    }

    /**
     * Drops the listener and any answer not given yet.
     */
    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    private static LatLng locationOf(PlanNode node) {
        return node == null ? null : node.location;
    }

    private static RouteNode starting(LatLng location) {
        return new RouteNode("起点", location);
    }

    private static RouteNode terminal(LatLng location) {
        return new RouteNode("终点", location);
    }

    /**
     * The straight-line distance in metres.
     */
    private static int distance(LatLng from, LatLng to) {
        float[] results = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, results);
        return Math.round(results[0]);
    }

    /**
     * In seconds.
     */
    private static int duration(int distance, double speed) {
        return (int) Math.round(distance / speed);
    }

    private static LatLng pointBetween(LatLng from, LatLng to, double fraction) {
        return new LatLng(from.latitude + (to.latitude - from.latitude) * fraction,
                from.longitude + (to.longitude - from.longitude) * fraction);
    }
}
