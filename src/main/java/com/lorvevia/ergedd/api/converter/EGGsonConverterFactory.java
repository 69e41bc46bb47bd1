/*
 * Retrofit converter factory that builds a Gson TypeAdapter for each request or response type and
 * wraps it in the EG converters. Because of this, response parse failures come out as EGException
 * carrying the raw body. One Gson instance is shared by every converter the factory creates, and a
 * null Gson is rejected at creation.
 */
package com.lorvevia.ergedd.api.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * 自定义重构的 converter
 */
public class EGGsonConverterFactory extends Converter.Factory {
  private final Gson gson;

  public static EGGsonConverterFactory create() {
    return create(new Gson());
  }

  /**
   * Create an instance using {@code gson} for conversion.
   */
  @SuppressWarnings("ConstantConditions") // Guarding public API nullability.
  public static EGGsonConverterFactory create(Gson gson) {
    if (gson == null) throw new NullPointerException("gson == null");
    return new EGGsonConverterFactory(gson);
  }

  private EGGsonConverterFactory(Gson gson) {
    this.gson = gson;
  }

  @Override public Converter<ResponseBody, ?> responseBodyConverter(Type type,
      Annotation[] annotations, Retrofit retrofit) {
    // It never returns null, so Retrofit never consults converter factories registered after this
    // one for response bodies.
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    return new EGGsonResponseBodyConverter<>(gson, adapter);
  }

  @Override public Converter<?, RequestBody> requestBodyConverter(Type type,
      Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    TypeAdapter<?> adapter = gson.getAdapter(TypeToken.get(type));
    // Request bodies are likewise claimed for every parameter type.
    return new EGGsonRequestBodyConverter<>(gson, adapter);
  }
}
