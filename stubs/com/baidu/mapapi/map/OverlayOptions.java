// Stand-in for the Baidu map SDK's OverlayOptions: BaiduMap.addOverlay builds the Overlay from it.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    OverlayOptions() {
    }

    abstract Overlay createOverlay();
}
