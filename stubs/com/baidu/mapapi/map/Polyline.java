// Stand-in for the Baidu map SDK's Polyline, as far as the app names it (the click listener).
package com.baidu.mapapi.map;

public class Polyline extends Overlay {
    Polyline() {
    }
}
