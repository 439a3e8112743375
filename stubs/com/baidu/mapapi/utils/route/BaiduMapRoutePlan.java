// Stand-in for the Baidu map SDK's BaiduMapRoutePlan: hands the route to the Baidu map app with an
// ACTION_VIEW Intent on a baidumap://map/direction URI. Without an app for it, startActivity throws
// ActivityNotFoundException. The context is the map screen (an Activity).
package com.baidu.mapapi.utils.route;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class BaiduMapRoutePlan {
    /**
     * Asks for the recommended plan (sy=0), the only bus strategy the app sets.
     */
    public static void openBaiduMapTransitRoute(RouteParaOption option, Context context) {
        open(option, "transit&sy=0", context);
    }

    public static void openBaiduMapWalkingRoute(RouteParaOption option, Context context) {
        open(option, "walking", context);
    }

    public static void openBaiduMapDrivingRoute(RouteParaOption option, Context context) {
        open(option, "driving", context);
    }

    /**
     * Nothing is held, so there is nothing to release.
     */
    public static void finish(Context context) {
    }

    private static void open(RouteParaOption option, String mode, Context context) {
        String uri = "baidumap://map/direction?origin=" + option.startPoint.latitude + "," + option.startPoint.longitude
                + "&destination=" + option.endPoint.latitude + "," + option.endPoint.longitude
                + "&coord_type=bd09ll&mode=" + mode;
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }
}
