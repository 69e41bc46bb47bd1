/*
 * Reads a whole response body into a string, then parses it with the Gson adapter and insists that
 * the entire document was consumed. Any read, parse or trailing-data failure is rethrown as
 * EGException whose message is the error text, "##", and the raw body text. The body is closed in
 * every case.
 */
package com.lorvevia.ergedd.api.converter;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import okhttp3.ResponseBody;

import retrofit2.Converter;

/**
 * 自定义重构的 converter
 * gson 返回数据解析
 */
public class EGGsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
  private final Gson gson;
  private final TypeAdapter<T> adapter;

  public EGGsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
    this.gson = gson;
    this.adapter = adapter;
  }

  /**
   * readLine drops line breaks, so multi-line JSON is joined without them. Valid JSON cannot hold
   * raw newlines inside strings, so only insignificant whitespace is lost.
   */
  private String reader2String(Reader reader) throws Exception {
    BufferedReader br = new BufferedReader(reader);//BufferedReader提高读取效率
    String line = null;
    StringBuffer sb = new StringBuffer();
    while ((line = br.readLine()) != null) {
      sb.append(line);
    }
    // Closing the BufferedReader also closes the wrapped charStream.
    br.close();
    return sb.toString();
  }

  @Override public T convert(ResponseBody value) throws IOException {
    String json = "";
    try {
      json = reader2String(value.charStream());
      JsonReader jsonReader = new JsonReader(new StringReader(json));
      T convert = adapter.read(jsonReader);
      // Input such as {"a":1}{"b":2} parses the first object, leaves a token unread, and is
      // rejected here.
      if (jsonReader.peek() != JsonToken.END_DOCUMENT) {
        throw new JsonIOException("JSON document was not fully consumed.");
      }
      return convert;
    } catch (Exception e) {
      // json is still empty if reading itself failed, so the message then ends in "##" with no
      // body text.
      String dataJson = e.getMessage() + "##" + json;
      throw new EGException(dataJson);
    } finally {
      value.close();
    }
  }
}
