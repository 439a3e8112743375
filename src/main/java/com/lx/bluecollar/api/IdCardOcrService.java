/*
 * A Retrofit interface for ID-card OCR: one multipart POST that sends key, secret and legality
 * text parts plus the image file part, and emits the parsed IDCardInfo through an RxJava
 * Observable.
 */
package com.lx.bluecollar.api;

import com.lx.bluecollar.bean.common.IDCardInfo;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import rx.Observable;

public interface IdCardOcrService {
    /**
     * 上传身份证接口
     */
    @POST("faceid/v1/ocridcard")
    @Multipart
    Observable<IDCardInfo> uploadIdCard(
            @Part("api_key") RequestBody api_key,
            @Part("api_secret") RequestBody api_secret,
            @Part MultipartBody.Part file,
            @Part("legality") RequestBody legality
    );
}
