/*
 * ARouter serialization service that delegates both directions to one shared Gson instance.
 * ARouter calls it to turn object parameters into JSON strings and back during navigation and
 * injection.
 */
package com.lorvevia.ergedd.router;

import android.content.Context;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.service.SerializationService;
import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * Convert a complex object to json.
 * use Gson to complete.
 *
 */
@Route(path = "/converter/json")
public class JsonServiceImpl implements SerializationService {
    public Gson gson = new Gson();

    @Override
    public void init(Context context) {
    }

    @Override
    public <T> T json2Object(String text, Class<T> clazz) {
        // Takes a raw Class, so generic type arguments are not available to Gson here.
        return gson.fromJson(text, clazz);
    }

    @Override
    public String object2Json(Object instance) {
        return gson.toJson(instance);
    }

    @Override
    public <T> T parseObject(String input, Type clazz) {
        // Takes a reflective Type, so a generic type such as a List of some bean keeps its element
        // type when parsed.
        return gson.fromJson(input, clazz);
    }
}
