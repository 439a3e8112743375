package com.lx.bluecollar.api;

import com.lx.bluecollar.SampleApplicationLike;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The ID-card OCR service, on a client of its own: ApiManager's client signs every request for the
 * app's API and trusts only the app's hosts. The mock setting (ApiManager.MOCK_URL_PROPERTY) points
 * it at the stand-in server, which answers the same path.
 */
public class IdCardOcrClient {

    private static final String ocrUrl = "https://api.faceid.com/";

    /**
     * The OCR account's key and secret: placeholders, the sources hold none.
     */
    public static final String API_KEY = "ocr-api-key";
    public static final String API_SECRET = "ocr-api-secret";

    private static IdCardOcrService service;

    public static synchronized IdCardOcrService getService() {
        if (service == null) {
            // the mock environment's setting points the OCR service at the mock server, as ApiManager does
            String mockUrl = SampleApplicationLike.environment == 1 ? System.getProperty(ApiManager.MOCK_URL_PROPERTY) : null;

            OkHttpClient client = new OkHttpClient().newBuilder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(mockUrl != null ? mockUrl : ocrUrl)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .client(client) //set okHttpclient
                    .build();

            service = retrofit.create(IdCardOcrService.class);
        }
        return service;
    }
}
