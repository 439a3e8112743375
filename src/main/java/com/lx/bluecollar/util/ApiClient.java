/*
 * Picks the server base addresses at class load and builds three API service instances on one
 * shared network client. The static block fixes the environment. init must run once at startup
 * before mainService, h5Service or analyticsService are used, since they stay null until then.
 * buildHeaders gathers device, channel and login values into a header map handed to the client
 * builder.
 */
package com.lx.bluecollar.util;

import android.util.Log;

import com.channey.utils.TextUtil;
import com.lx.bluecollar.SampleApplicationLike;
import com.lx.bluecollar.api.ApiService;
import com.reoclient.cn.network.NetClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiClient {
    private static String apiTestUrl = "http://10.100.10.98:8081/";
    private static String apiDevUrl = "http://10.100.10.98:8080/";
    private static String apiProdUrl = "https://mapi.jobapp.example/";

    private static String h5TestUrl = "http://h5-test.jobapp-staging.example/";
    private static String h5DevUrl = "http://h5-dev.jobapp-staging.example/";
    private static String h5ProdUrl = "https://h5.jobapp.example/";

    private static String analyticsDevUrl = "http://analytics.dev.metrics.example/";
    private static String analyticsTestUrl = "http://analytics.test.metrics.example/";
    private static String analyticsProdUrl = "https://analytics.jobapp.example/";

    private static List<String> baseUrls = new ArrayList<>();

    private static String apiUrl;
    private static String h5Url;
    private static String analyticsUrl;

    public static ApiService mainService;
    public static ApiService h5Service;
    public static ApiService analyticsService;

    static {
        // Selects the environment: 1 is dev, 2 is test, and 3 or any other value uses production,
        // so 3 here gives the production set.
        int environment = 3;
        switch (environment) {
            case 1:
                apiUrl = apiDevUrl;
                h5Url = h5DevUrl;
                analyticsUrl = analyticsDevUrl;
                break;
            case 2:
                apiUrl = apiTestUrl;
                h5Url = h5TestUrl;
                analyticsUrl = analyticsTestUrl;
                break;
            case 3:
                apiUrl = apiProdUrl;
                h5Url = h5ProdUrl;
                analyticsUrl = analyticsProdUrl;
                break;
            default:
                apiUrl = apiProdUrl;
                h5Url = h5ProdUrl;
                analyticsUrl = analyticsProdUrl;
                break;
        }
        // The order is api, h5, analytics; the same list is passed to the client in init.
        baseUrls.add(apiUrl);
        baseUrls.add(h5Url);
        baseUrls.add(analyticsUrl);
    }

    public static void init(SampleApplicationLike appLike) {
        // Header values are read once here, so a token or device id that changes later is not in
        // this map unless init runs again.
        Map<String, String> headers = buildHeaders();
        NetClient client = new NetClient.Builder(appLike.getApplication())
                .setBaseUrls(baseUrls)
                .setDebug(false)
                .setHeaders(headers)
                .build();

        mainService = client.create(ApiService.class, apiUrl);
        h5Service = client.create(ApiService.class, h5Url);
        analyticsService = client.create(ApiService.class, analyticsUrl);
    }

    private static Map<String, String> buildHeaders() {
        SampleApplicationLike appLike = SampleApplicationLike.getSampleApplicationLike();
        Map<String, String> map = new HashMap<>();
        map.put("channel", appLike.channel);
        map.put("source", appLike.source);
        map.put("device-os-type", appLike.deviceInfo.getOsType());
        map.put("network-type", appLike.deviceInfo.getNetWorkType());
        map.put("mac-list", appLike.macAddress);

        // Falls back to the MAC address when the device info id is null or empty, so the device-id
        // key is always put.
        String deviceId = appLike.deviceInfo.getId();
        if (!TextUtil.isEmptyOrNull(appLike.deviceInfo.getId())) {
            map.put("device-id", deviceId);
        } else {
            map.put("device-id", appLike.macAddress);
        }

        // Authorization and device-token are only added when non-empty, so a logged-out user gets
        // no Authorization entry.
        String token = SampleApplicationLike.getSampleApplicationLike().token;
        if (!TextUtil.isEmptyOrNull(token)) {
            map.put("Authorization", token);
        }

        if (!TextUtil.isEmptyOrNull(appLike.deviceToken)) {
            Log.d("ApiUtil", "appLike.deviceToken => " + appLike.deviceToken);
            map.put("device-token", appLike.deviceToken);
        }

        return map;
    }
}
