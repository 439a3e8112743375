package com.lx.bluecollar.overlay;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Draws a cycling route: the start and the terminal marker. Tapping the terminal marker opens the
 * route in the map app.
 */
public class BikingOverlay extends StartEndOverlay {

    public BikingOverlay(Context context, BaiduMap baiduMap) {
        super(context, baiduMap);
    }
}
