package com.lx.bluecollar.overlay;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.List;

/**
 * Draws a transit route: the start, a marker where each step begins (a stop, a station or the
 * start of a walk), and the terminal marker. Tapping the terminal marker opens the route in
 * the map app.
 */
public class TransitOverlay extends StartEndOverlay {

    public TransitOverlay(Context context, BaiduMap baiduMap) {
        super(context, baiduMap);
    }

    public void setRouteLine(TransitRouteLine routeLine) {
        super.setRouteLine(routeLine);
    }

    /**
     * A marker where each step begins (a stop, a station or the start of a walk).
     */
    @Override
    void addStepMarkers(List<OverlayOptions> options) {
        LatLng start = routeLine.getStarting().getLocation();
        List<TransitRouteLine.TransitStep> steps = ((TransitRouteLine) routeLine).getAllStep();
        if (steps != null) {
            for (TransitRouteLine.TransitStep step : steps) {
                RouteNode entrance = step.getEntrance();
                // A step that begins at the start already has the start marker.
                if (entrance == null || entrance.getLocation() == null || samePoint(entrance.getLocation(), start)) {
                    continue;
                }
                options.add(new MarkerOptions()
                        .position(entrance.getLocation())
                        .icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_line_node.png"))
                        .zIndex(5));
            }
        }
    }

    private static boolean samePoint(LatLng a, LatLng b) {
        return b != null && a.latitude == b.latitude && a.longitude == b.longitude;
    }
}
