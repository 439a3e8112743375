// Stand-in for the Baidu map SDK's BaiduMapNavigation: hands the navigation to the Baidu map app
// with an ACTION_VIEW Intent on a baidumap:// URI. Without an app for it, startActivity throws
// ActivityNotFoundException.
package com.baidu.mapapi.navi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapNavigation {
    /**
     * The context is the map screen (an Activity).
     */
    public static void openBaiduMapBikeNavi(NaviParaOption option, Context context) {
        String uri = "baidumap://map/bikenavi?origin=" + option.startPoint.latitude + "," + option.startPoint.longitude
                + "&destination=" + option.endPoint.latitude + "," + option.endPoint.longitude
                + "&coord_type=bd09ll";
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    public static void finish(Context context) {
    }
}
