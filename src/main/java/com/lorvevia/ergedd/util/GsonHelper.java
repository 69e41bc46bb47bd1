/*
 * Keeps one shared Gson that leaves out fields annotated with Ignore when writing JSON, and wraps
 * it in static helpers that return null instead of throwing. toJson2 and fromJson2 both reach that
 * Gson through getInstance, so they always use this configuration.
 */
package com.lorvevia.ergedd.util;

import android.text.TextUtils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonHelper {
    public Gson gson;
    
    /**
     * The holder's static field is built when the holder class is first loaded, which happens on
     * the first getInstance call.
     */
    public abstract static class SingletonHolder {
        public static GsonHelper instance = new GsonHelper();

        public static GsonHelper getInstance() {
            return instance;
        }
    }

    public GsonHelper() {
        // fields annotated with @Ignore are left out when serializing
        gson = new GsonBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Only the writing side is affected: fromJson2 still fills Ignore fields when
                    // the JSON contains them.
                    return f.getAnnotation(Ignore.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();
    }

    public static GsonHelper getInstance() {
        return SingletonHolder.getInstance();
    }

    public static String toJson2(Object object) {
        if (object == null) {
            return null;
        }
        // Exceptions become null, so a caller cannot tell a failed conversion from null input;
        // Errors are not caught here, unlike in fromJson2.
        try {
            return GsonHelper.getInstance().getGson().toJson(object);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for null or empty text and for any Throwable while parsing.
     */
    public static <T> T fromJson2(String json, Class<T> object) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonHelper.getInstance().getGson().fromJson(json, object);
        } catch (Throwable e) {
            return null;
        }
    }

    public Gson getGson() {
        return gson;
    }
}
