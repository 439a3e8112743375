// Stand-in for the reoclient network wrapper (com.reoclient.cn.network.NetClient): one OkHttp client
// that adds the given headers to every request, and one Retrofit (Gson converter, RxJava 1 call
// adapter) per base URL; create(service, baseUrl) builds a service on the Retrofit of that URL.
package com.reoclient.cn.network;

import android.app.Application;
import android.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetClient {
    private static final String TAG = "NetClient";

    private final Map<String, Retrofit> retrofits = new HashMap<>();

    private NetClient(Builder builder) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(builder.headers, builder.debug))
                .build();
        for (String baseUrl : builder.baseUrls) {
            retrofits.put(baseUrl, new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build());
        }
    }

    /** baseUrl must be one of the URLs given to setBaseUrls. */
    public <T> T create(Class<T> service, String baseUrl) {
        Retrofit retrofit = retrofits.get(baseUrl);
        if (retrofit == null) {
            throw new IllegalArgumentException("base url not set on the builder: " + baseUrl);
        }
        return retrofit.create(service);
    }

    public static class Builder {
        private List<String> baseUrls = Collections.emptyList();
        private boolean debug;
        private Map<String, String> headers = Collections.emptyMap();

        /** The application is not needed by this stand-in. */
        public Builder(Application application) {
        }

        public Builder setBaseUrls(List<String> baseUrls) {
            this.baseUrls = baseUrls;
            return this;
        }

        /** Logs each request and its response code. */
        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /** Read when build() runs; null values are left out. */
        public Builder setHeaders(Map<String, String> headers) {
            this.headers = headers;
            return this;
        }

        public NetClient build() {
            return new NetClient(this);
        }
    }

    private static class HeaderInterceptor implements Interceptor {
        private final Map<String, String> headers;
        private final boolean debug;

        HeaderInterceptor(Map<String, String> headers, boolean debug) {
            this.headers = new LinkedHashMap<>(headers);
            this.debug = debug;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            Request request = builder.build();
            if (debug) {
                Log.d(TAG, "--> " + request.method() + " " + request.url());
            }
            Response response = chain.proceed(request);
            if (debug) {
                Log.d(TAG, "<-- " + response.code() + " " + request.url());
            }
            return response;
        }
    }
}
