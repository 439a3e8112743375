// Stand-in for the Baidu map SDK's LatLngBounds: the box around the included points. It only
// feeds BaiduMap.setMapStatus, and nothing is drawn, so the box is not kept.
package com.baidu.mapapi.model;

public class LatLngBounds {
    private LatLngBounds() {
    }

    public static class Builder {
        public Builder include(LatLng point) {
            return this;
        }

        public LatLngBounds build() {
            return new LatLngBounds();
        }
    }
}
