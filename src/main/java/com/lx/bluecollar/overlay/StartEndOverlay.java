package com.lx.bluecollar.overlay;

import android.content.Context;
import android.os.Bundle;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.Polyline;

import java.util.ArrayList;
import java.util.List;

/**
 * What the four route overlays share: the start marker, the markers a kind of route adds for its
 * steps, and the terminal marker, whose tap opens the route in the map app.
 */
abstract class StartEndOverlay extends RouteOverlay {

    StartEndOverlay(Context context, BaiduMap baiduMap) {
        super(context, baiduMap);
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
        addStepMarkers(options);
        options.add(createTerminalMarker());
        return options;
    }

    /**
     * Driving, walking and cycling steps carry no nodes of their own to mark.
     */
    void addStepMarkers(List<OverlayOptions> options) {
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
