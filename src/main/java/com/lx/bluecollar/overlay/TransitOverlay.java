package com.lx.bluecollar.overlay;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.route.TransitRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a transit route: the start, a marker where each step begins (a stop, a station or the
 * start of a walk), and the terminal marker. Tapping the terminal marker opens the route in
 * the map app.
 */
public class TransitOverlay extends RouteOverlay {

    public TransitOverlay(Context context, BaiduMap baiduMap) {
        super(context, baiduMap);
    }

    public void setRouteLine(TransitRouteLine routeLine) {
        super.setRouteLine(routeLine);
    }

    /**
     * Needs a route line and the terminal info; with no route line nothing is drawn.
     */
    @Override
    public List<OverlayOptions> createOverlayOptions() {
        if (routeLine == null) {
            return null;
        }
        LatLng start = routeLine.getStarting().getLocation();
        List<OverlayOptions> options = new ArrayList<>();
        options.add(new MarkerOptions()
                .position(start)
                .icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_start.png"))
                .zIndex(10));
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
        options.add(createTerminalMarker());
        return options;
    }

    private static boolean samePoint(LatLng a, LatLng b) {
        return b != null && a.latitude == b.latitude && a.longitude == b.longitude;
    }

    /**
     * Only the terminal marker (extra info id 0x10001, see createTerminalMarker) reacts: it opens
     * the route in the map app.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        Bundle extraInfo = marker.getExtraInfo();
        if (extraInfo != null && extraInfo.getInt("id") == 0x10001) {
            openMapApp();
            return true;
        }
        return false;
    }

    /**
     * No lines are drawn, so there is nothing to react to.
     */
    @Override
    public boolean onPolylineClick(Polyline polyline) {
        return false;
    }
}
