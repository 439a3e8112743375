// Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's view. Nothing is drawn,
// so it holds nothing.
package com.baidu.mapapi.map;

public class MapStatusUpdate {
    MapStatusUpdate() {
    }
}
