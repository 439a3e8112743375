// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image. Nothing is drawn, so it holds
// no image.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
    BitmapDescriptor() {
    }
}
