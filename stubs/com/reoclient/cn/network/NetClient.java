// Stand-in for the reoclient network wrapper (com.reoclient.cn.network.NetClient): one OkHttp client
// that adds the given headers to every request, and one Retrofit (Gson converter, RxJava 1 call
// adapter) per base URL; create(service, baseUrl) builds a service on the Retrofit of that URL.
package com.reoclient.cn.network;

import android.app.Application;

import java.io.IOException;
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
    private final Map<String, Retrofit> retrofits = new HashMap<>();

    private NetClient(Builder builder) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HeaderInterceptor(builder.headers))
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
        return retrofits.get(baseUrl).create(service);
    }

    public static class Builder {
        private List<String> baseUrls;
        private Map<String, String> headers;

        /** The application is not needed by this stand-in. */
        public Builder(Application application) {
        }

        public Builder setBaseUrls(List<String> baseUrls) {
            this.baseUrls = baseUrls;
            return this;
        }

        /** Debug mode's request log is left out: the app's one client is not in debug mode. */
        public Builder setDebug(boolean debug) {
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

        HeaderInterceptor(Map<String, String> headers) {
            this.headers = new LinkedHashMap<>(headers);
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request.Builder builder = chain.request().newBuilder();
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getValue() != null) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            return chain.proceed(builder.build());
        }
    }
}
