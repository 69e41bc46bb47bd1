/*
 * Retrofit calls convert for each request argument of this type. The TypeAdapter writes the value
 * as JSON through a JsonWriter made by the Gson instance, so that instance's settings apply. The
 * JSON goes into an in-memory buffer, and the buffered bytes become a UTF-8 application/json body.
 */
package com.lorvevia.ergedd.api.converter;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import retrofit2.Converter;

/**
 * 自定义重构的 converter
 * gson 请求体序列化
 */
public class EGGsonRequestBodyConverter<T> implements Converter<T, RequestBody> {
  private static final MediaType MEDIA_TYPE = MediaType.get("application/json; charset=UTF-8");
  private static final Charset UTF_8 = Charset.forName("UTF-8");

  private final Gson gson;
  private final TypeAdapter<T> adapter;

  public EGGsonRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  @Override public RequestBody convert(T value) throws IOException {
    Buffer buffer = new Buffer();
    Writer writer = new OutputStreamWriter(buffer.outputStream(), UTF_8);
    JsonWriter jsonWriter = gson.newJsonWriter(writer);
    adapter.write(jsonWriter, value);
    // Closing flushes the OutputStreamWriter's own buffer into the okio Buffer. Without it the
    // body could come out short or empty.
    jsonWriter.close();
    // readByteString drains the buffer into an immutable copy, so the resulting body can be
    // written repeatedly.
    return RequestBody.create(MEDIA_TYPE, buffer.readByteString());
  }
}
