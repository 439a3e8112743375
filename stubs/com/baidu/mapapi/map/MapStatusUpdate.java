// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's view, here only "show
// these bounds".
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdate {
    final LatLngBounds bounds;

    MapStatusUpdate(LatLngBounds bounds) {
        this.bounds = bounds;
    }
}
