/*
 * Plugs into Retrofit as a converter factory that reads and writes bodies with the given Gson,
 * except that a response declared as String gets the raw body text instead of being parsed as
 * JSON.
 */
package com.britelio.social.client;

import com.google.gson.Gson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Gson for every body, except that a String answer is handed over as it came.
 */
public class GsonCustomConverterFactory extends Converter.Factory {
    private final GsonConverterFactory gsonFactory;

    private GsonCustomConverterFactory(Gson gson) {
        gsonFactory = GsonConverterFactory.create(gson);
    }

    public static GsonCustomConverterFactory create(Gson gson) {
        return new GsonCustomConverterFactory(gson);
    }

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        // An identity check on the declared type: only plain String answers bypass Gson.
        if (type == String.class) {
            return new Converter<ResponseBody, String>() {
                @Override
                public String convert(ResponseBody value) throws java.io.IOException {
                    // Reads the whole body as text.
                    return value.string();
                }
            };
        }
        return gsonFactory.responseBodyConverter(type, annotations, retrofit);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
        // Request bodies have no special case; Gson serializes each one.
        return gsonFactory.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit);
    }
}
