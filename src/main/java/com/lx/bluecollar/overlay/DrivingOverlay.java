package com.lx.bluecollar.overlay;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a driving route: the start and the terminal marker (its steps carry no nodes of their own to
 * mark). Tapping the terminal marker opens the route in the map app.
 */
public class DrivingOverlay extends RouteOverlay {

    public DrivingOverlay(Context context, BaiduMap baiduMap) {
        super(context, baiduMap);
    }

    public void setRouteLine(DrivingRouteLine routeLine) {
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
        List<OverlayOptions> options = new ArrayList<>();
        options.add(new MarkerOptions()
                .position(routeLine.getStarting().getLocation())
                .icon(BitmapDescriptorFactory.fromAssetWithDpi("Icon_start.png"))
                .zIndex(10));
        options.add(createTerminalMarker());
        return options;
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
