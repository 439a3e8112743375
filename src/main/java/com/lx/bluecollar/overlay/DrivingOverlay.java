package com.lx.bluecollar.overlay;

import android.content.Context;

import com.baidu.mapapi.map.BaiduMap;

/**
 * Draws a driving route: the start and the terminal marker. Tapping the terminal marker opens the
 * route in the map app.
 */
public class DrivingOverlay extends StartEndOverlay {

    public DrivingOverlay(Context context, BaiduMap baiduMap) {
        super(context, baiduMap);
    }
}
