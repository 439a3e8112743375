// Stand-in for the Baidu map SDK's BitmapDescriptor: a marker image, held as a Bitmap or as the
// name of an asset.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final Bitmap bitmap;
    final String assetName;

    BitmapDescriptor(Bitmap bitmap, String assetName) {
        this.bitmap = bitmap;
        this.assetName = assetName;
    }
}
