// Stand-in for the Baidu map SDK's BitmapDescriptorFactory. Nothing is drawn, so neither the view
// nor the asset is turned into an image.
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromView(View view) {
        return new BitmapDescriptor();
    }

    public static BitmapDescriptor fromAssetWithDpi(String assetName) {
        return new BitmapDescriptor();
    }
}
