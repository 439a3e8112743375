/*
 * A Retrofit converter factory that supplies a converter only for response bodies declared exactly
 * as ResultBean. For every other type, and for all request-body and string conversions, it returns
 * null, which makes Retrofit ask the next registered factory.
 */
package com.lx.bluecollar.api;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义的响应体转换器
 */
public class CustomConverterFactory extends Converter.Factory {
    public static final CustomConverterFactory create() {
        return new CustomConverterFactory();
    }

    /**
     * Private, so instances come only from create().
     */
    private CustomConverterFactory() {

    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {

        Converter<ResponseBody, ?> responseConverter = null;
        // Exact class match: a subclass or generic type gets null here.
        if (ResultBean.class.equals(type)) {
            responseConverter = new Converter<ResponseBody, ResultBean>() {
                @Override
                public ResultBean convert(ResponseBody value) throws IOException {
                    return null;
                }
            };
        }
        return responseConverter;
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        return null;
    }

    @Override
    public Converter<?, String> stringConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return null;
    }
}
