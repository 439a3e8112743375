/*
 * Builds the app's HTTP stack once: a static block picks the API, H5, analytics and asset base
 * URLs from SampleApplicationLike.environment, and the private constructor makes one OkHttpClient
 * that three Retrofit services share. Every request passes through signInterceptor, which adds
 * device, session and location headers from SampleApplicationLike, then a timestamp and an MD5
 * sign that buildSign and signParams compute from the request's parameters. A network interceptor
 * can rewrite response caching headers so the 10 MB disk cache keeps responses the request marked.
 * Callers reach the services through getInstance, whose first call must supply an Application for
 * the cache directory.
 */
package com.lx.bluecollar.api;

import android.app.Application;
import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.channey.utils.TextUtil;
import com.lx.bluecollar.SampleApplicationLike;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.Cache;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built instance.
     */
    private static volatile ApiManager instance = null;
    private static String localApiUrl = "http://10.100.10.98:8081/";
    private static String localMockUrl = "http://10.100.10.98:8080/";
    private static String apiUrl = "https://mapi.mainsite.example/";
    private static String h5TestUrl = "http://h5-test.labsite.example/";
    private static String h5DevUrl = "http://h5-dev.labsite.example/";
    private static String h5Url = "https://h5.mainsite.example/";
    public static String assetsUrl = "https://assets.mainsite.example/app/";
    private static String analyticsDevUrl = "http://analytics.dev.metrics.example/";
    private static String analyticsTestUrl = "http://analytics.test.metrics.example/";
    private static String analyticsUrl = "https://analytics.mainsite.example/";
    /**
     * Starts equal to assetsUrl; only the environment 1 mock override changes it, and the
     * constructor reads it afterwards.
     */
    public static String staticAssetsUrl = assetsUrl;

    private static String baseUrl;
    public static String h5BaseUrl;
    public static String analyticsBaseUrl;
    /**
     * The base of the analytics "tick" URL that heartbeats are sent to.
     */
    public static String BASE_URL;
    /**
     * The setting that points environment 1 at a mock server, e.g. "http://127.0.0.1:18080/": its root
     * serves the API, and its h5/, analytics/ and assets/app/ folders the other hosts.
     */
    public static final String MOCK_URL_PROPERTY = "bluecollar.mock.url";
    /**
     * Host names the HTTPS hostname verifier accepts; filled in by the static block.
     */
    private static ArrayList<String> trustedHosts = new ArrayList<>();

    static {
        // Environment 1 gives the local mock API with dev hosts, 2 the local API with test hosts,
        // and 3 or any other value the production hosts.
        switch (SampleApplicationLike.environment) {
            case 1:
                baseUrl = localMockUrl;
                h5BaseUrl = h5DevUrl;
                analyticsBaseUrl = analyticsDevUrl;
                // A set property replaces all four bases at once; it must end in "/" because the
                // suffixes are appended directly and Retrofit requires a base URL ending in "/".
                String mockUrl = System.getProperty(MOCK_URL_PROPERTY);
                if (mockUrl != null) {
                    baseUrl = mockUrl;
                    h5BaseUrl = mockUrl + "h5/";
                    analyticsBaseUrl = mockUrl + "analytics/";
                    staticAssetsUrl = mockUrl + "assets/app/";
                }
                break;
            case 2:
                baseUrl = localApiUrl;
                h5BaseUrl = h5TestUrl;
                analyticsBaseUrl = analyticsTestUrl;
                break;
            case 3:
                baseUrl = apiUrl;
                h5BaseUrl = h5Url;
                analyticsBaseUrl = analyticsUrl;
                break;
            default://default 为正式环境
                baseUrl = apiUrl;
                h5BaseUrl = h5Url;
                analyticsBaseUrl = analyticsUrl;
                break;
        }
        // Assigned after the switch so it also follows the mock override.
        BASE_URL = analyticsBaseUrl;
        // Plain HTTP bases never reach a hostname verifier, so only an HTTPS host has to be one of
        // these names.
        trustedHosts.add("mapi.mainsite.example");
        trustedHosts.add("h5.mainsite.example");
        trustedHosts.add("analytics.mainsite.example");
        trustedHosts.add("assets.mainsite.example");
    }

    /**
     * Lazy, double-checked creation; the context is used only on the first call, and later
     * arguments are ignored.
     */
    public static ApiManager getInstance(Application context) {
        if (instance == null) {
            synchronized (ApiManager.class) {
                if (instance == null) {
                    instance = new ApiManager(context);
                }
            }
        }

        return instance;
    }

    private ApiService apiService;
    private ApiService staticApiService;
    private ApiService staticApiServiceNew;

    /**
     * The interceptor fields are instance initializers, so they are already set when this body
     * adds them to the builder.
     */
    private ApiManager(Application context) {

        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();

        // The cache lives in a "dxdCache" folder under the app's cache directory.
        File cacheFile = new File(context.getCacheDir(), "dxdCache");
        Cache cache = new Cache(cacheFile, 10 * 1024 * 1024); //10Mb

        // Each timeout is 20 * 60 * 1000 = 1,200,000 ms, i.e. 20 minutes. signInterceptor runs
        // once per call as an application interceptor, while cacheInterceptor sees each raw server
        // response before the cache stores it.
        builder.retryOnConnectionFailure(true)
                .connectTimeout(20 * 60 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 60 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(20 * 60 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(signInterceptor)
                .addNetworkInterceptor(cacheInterceptor)
                .addInterceptor(passThroughInterceptor);

        builder.cache(cache);

        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostName, SSLSession session) {
                // only listed hosts are accepted, and their certificate must still match the host
                return trustedHosts.contains(hostName)
                        && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
            }
        });

        // One client for all three Retrofit instances, so they share the connection pool, the
        // cache and the signing.
        OkHttpClient client = builder.build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(CustomConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client) //set okHttpclient
                .build();

        // H5 host; served by getStaticApiService and getBankApiService.
        Retrofit retrofitStatic = new Retrofit.Builder()
                .baseUrl(h5BaseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(CustomConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client) //set okHttpclient
                .build();

        // Asset host; served by getStaticApiServiceNew.
        Retrofit retrofitStaticNew = new Retrofit.Builder()
                .baseUrl(staticAssetsUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addConverterFactory(CustomConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .client(client) //set okHttpclient
                .build();

        apiService = retrofit.create(ApiService.class);

        staticApiService = retrofitStatic.create(ApiService.class);

        staticApiServiceNew = retrofitStaticNew.create(ApiService.class);
    }


    /**
     * Touches only responses whose Cache-Control is missing or forbids reuse; other responses pass
     * through unchanged.
     */
    private final Interceptor cacheInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Response originalResponse = chain.proceed(request);
            String cacheControl = originalResponse.header("Cache-Control");
            if (cacheControl == null || cacheControl.contains("no-store")
                    || cacheControl.contains("no-cache")
                    || cacheControl.contains("must-revalidate")
                    || cacheControl.contains("max-age=0")) {
                Response.Builder newBuilder = originalResponse.newBuilder();

                String isCache = request.header("isCache");
                if (!TextUtils.isEmpty(isCache) && "1".equals(isCache)) {
                    newBuilder.header("Cache-Control", "public, max-age=" + 36 * 60 * 60 * 2000).removeHeader("Pragma");
                }

                return newBuilder.build();
            } else {
                return originalResponse;
            }
        }
    };

    private final Interceptor passThroughInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            return chain.proceed(request);
        }
    };

    private Interceptor signInterceptor = new Interceptor() {
        @Override
        public Response intercept(Interceptor.Chain chain) throws IOException {
            Request request = chain.request();
            Request.Builder builder = request.newBuilder();
            String url = request.url().encodedPath();

            // One clock read per request, so the timestamp header and the signed string carry the
            // same value.
            long timeStamp = System.currentTimeMillis();
            addCommonHeaders(builder, url);
            // buildSign reads parameters from the original request, while its timestamp header and
            // the sign go onto the builder.
            builder.addHeader("sign", buildSign(request, builder, timeStamp));

            request = builder.build();

            Response response = chain.proceed(request);

            Headers headers = request.headers();

            Set<String> sets = headers.names();
            Iterator<String> iterator = sets.iterator();
            StringBuilder sb = new StringBuilder();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = headers.get(key);
                sb.append(key + " => " + value+"\n");
            }


            return response;
        }
    };

    private void addCommonHeaders(Request.Builder builder, String url) {
        // The version headers are fixed values, not read from the package.
        builder.addHeader("version-name", "1.4.0");
        builder.addHeader("version-code", String.valueOf(15));

        SampleApplicationLike applicationLike = SampleApplicationLike.getSampleApplicationLike();

        builder.addHeader("channel", applicationLike.channel);
        builder.addHeader("source", applicationLike.source);
        builder.addHeader("device-os-type", applicationLike.deviceInfo.getOsType());
        builder.addHeader("network-type", applicationLike.deviceInfo.getNetWorkType());
        builder.addHeader("mac-list", applicationLike.macAddress);
        builder.addHeader("device-model", applicationLike.deviceInfo.getDeviceModel());
        builder.addHeader("device-os-version", applicationLike.deviceInfo.getDeviceOSVersion());
        // device-id falls back to the MAC address when the device id is null or empty.
        String deviceId =  applicationLike.deviceInfo.getId();
        if(!TextUtil.isEmptyOrNull(applicationLike.deviceInfo.getId())) {
            builder.addHeader("device-id", deviceId);
        }else{
            builder.addHeader("device-id", applicationLike.macAddress);
        }
        // Authorization is sent only when a non-empty token is present.
        String token = SampleApplicationLike.getSampleApplicationLike().token;
        if(!TextUtil.isEmptyOrNull(token))
            builder.addHeader("Authorization", token);


        if (!TextUtil.isEmptyOrNull(applicationLike.deviceToken))
            builder.addHeader("device-token", applicationLike.deviceToken);

        // Location headers need a fix; a coordinate of exactly 0 is left out, and the others are
        // formatted to 5 decimals.
        BDLocation bdLocation = SampleApplicationLike.getSampleApplicationLike().bdLocation;
        if (null != bdLocation) {
            Double longitude = bdLocation.getLongitude();
            if (longitude != 0)
                builder.addHeader("longitude", TextUtil.formatDecimal(longitude, 5));

            Double latitude = bdLocation.getLatitude();
            if (latitude != 0)
                builder.addHeader("latitude", TextUtil.formatDecimal(latitude, 5));

            String city = bdLocation.getCity();
            if (!TextUtil.isEmptyOrNull(city))
                builder.addHeader("city", TextUtil.encodeIfNonAscii(city));
        }
    }

    public ApiService getApiService() {
        return apiService;
    }

    public ApiService getStaticApiService() {
        return staticApiService;
    }

    public ApiService getStaticApiServiceNew() {
        return staticApiServiceNew;
    }

    /**
     * The main API service, under the name the app state gives it (mApiManager).
     */
    public ApiService getApiManager() {
        return apiService;
    }

    /**
     * The bank list is static data on the H5 host, beside the bank icons.
     */
    public ApiService getBankApiService() {
        return staticApiService;
    }

    /**
     * Collects the request parameters (query, template path values or body) and passes them to {@link #signParams}.
     */
    public synchronized String buildSign(Request request, Request.Builder builder, long timeStamp) {
        // Methods other than GET, POST and PATCH keep this empty string as their sign.
        String sign = "";
        String method = request.method();
        String url = request.url().encodedPath();

        switch (method) {
            case "GET":
                ArrayList<String> arrayList = new ArrayList<>();
                StringBuilder paramBuilder ;
                HttpUrl httpUrl = request.url();
                int paramCount = httpUrl.querySize();
                // Each value is URL-decoded first; values that are empty after decoding are
                // skipped, so ?a=&b=2 signs only "b=2".
                for (int i = 0; i < paramCount; i++) {
                    paramBuilder = new StringBuilder();
                    String urlParamVal = httpUrl.queryParameterValue(i);
                    urlParamVal = TextUtil.urlDecode(urlParamVal);

                    if (!TextUtils.isEmpty(urlParamVal)) {
                        paramBuilder.append(httpUrl.queryParameterName(i)).append("=").append(urlParamVal);
                        arrayList.add(paramBuilder.toString());
                    }
                }

                // If several "template" headers exist, the last one wins.
                Headers headers = request.headers();
                int number = headers.size();
                String template = "";
                for (int i = 0; i < number; i++) {

                    String key = headers.name(i);
                    if ("template".equals(key)) {
                        template = headers.value(i);
                    }
                }

                if (!TextUtil.isEmptyOrNull(template)) {
                    appendTemplateParams(httpUrl, template, arrayList);
                }

                sign = signParams(arrayList, builder, timeStamp, url);
                break;

            case "POST":
            case "PATCH":
                ArrayList<String> paramsList = new ArrayList<>();


                RequestBody body = request.body();


                // Form fields are signed as encoded name = decoded value, with empty values
                // skipped.
                if (body instanceof FormBody) {
                    FormBody form = (FormBody) body;
                    for (int i = 0; i < form.size(); i++) {
                        StringBuilder paramsStr = new StringBuilder();
                        String value = form.encodedValue(i);
                        value = TextUtil.urlDecode(value);
                        if (!TextUtils.isEmpty(value)) {
                            paramsStr.append(form.encodedName(i)).append("=").append(value);
                            paramsList.add(paramsStr.toString());
                        }
                    }
                } else {
                    // Any other body, such as JSON, is signed whole as a single "body=<UTF-8
                    // text>" entry; if writing it fails, the entry is left out.
                    Buffer buffer = new Buffer();

                    try {
                        body.writeTo(buffer);
                        buffer.flush();
                        String paramStr = buffer.readUtf8();
                        if (!TextUtils.isEmpty(paramStr)) {
                            paramsList.add("body=" + paramStr);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }

                sign = signParams(paramsList, builder, timeStamp, url);
                break;
        }


        return sign;
    }

    /**
     * Pairs path segments by index with the "/"-split template parts and adds key=value where they
     * differ, so template "user/{id}" with path /user/42 adds "{id}=42"; the template needs at
     * least as many parts as the path has segments.
     */
    public void appendTemplateParams(HttpUrl url, String template, ArrayList<String> arrayList) {

        List<String> list = url.encodedPathSegments();

        String[] keys = template.split("/");

        for (int i = 0; i < list.size(); i++) {
            String value = list.get(i);
            String key = keys[i];
            if (!value.equals(key)) {
                arrayList.add(keys[i] + "=" + value);
            }
        }
    }

    /**
     * The sign is the lowercase hex MD5 of the parameters, sorted, then "timestamp=<timeStamp>", joined
     * by "&". The timestamp goes out as a header too, so the server can check the same string.
     */
    public synchronized String signParams(ArrayList<String> paramsList, Request.Builder builder, long timeStamp, String url) {
        // Sorts a copy, so the caller's list is unchanged, and appends the timestamp after sorting
        // so it always comes last. For ["b=2","a=1"] and timestamp 1000, it hashes
        // "a=1&b=2&timestamp=1000".
        ArrayList<String> entries = new ArrayList<>(paramsList);
        Collections.sort(entries);
        entries.add("timestamp=" + timeStamp);
        builder.addHeader("timestamp", String.valueOf(timeStamp));
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest(TextUtils.join("&", entries).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps a signed byte to 0–255, so %02x always yields two digits; -1
                // becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // Every Java platform must support MD5 and UTF-8, so this wraps errors that should not
            // occur.
            throw new IllegalStateException(e);
        }
    }
}
