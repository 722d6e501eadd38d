/*
 * Converts objects to and from JSON through one shared Gson instance that writes null fields,
 * leaves HTML characters unescaped and prints whole-number Doubles without a decimal part.
 */
package com.milerio.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * JSON转化工具类
 */
public class JsonUtil {

    private JsonUtil() {
    }

    private static final Gson G = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>() {
        @Override
        public JsonElement serialize(Double result, Type type, JsonSerializationContext context) {
            // Whole Doubles become integers: 3.0 rounds to 3, which equals 3.0, so 3 is written;
            // 2.5 rounds to 3, which differs, so 2.5 stays. Values beyond int range overflow the
            // cast, fail the comparison and stay doubles.
            Integer r = (int) (Math.round(result));
            if (r.doubleValue() == result) {
                return new JsonPrimitive(r);
            } else {
                return new JsonPrimitive(result);
            }
        }
    }).disableHtmlEscaping().serializeNulls().create();

    /**
     * The method fromJson(String, Class<T>). String is empty, NULL or "null" strings should return NULL
     */
    public static <T> T fromJson(String json, Class<T> classOfT) {
        if (TextUtils.isEmpty(json) || TextUtils.equals("null", json)) {
            return null;
        }

        // Malformed JSON yields null here, unlike the Type overload below, which lets
        // JsonSyntaxException reach the caller.
        try {
            return G.fromJson(json, classOfT);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    public static <T> T fromJson(String json, Type typeOfT) {
        if (TextUtils.isEmpty(json) || TextUtils.equals("null", json)) {
            return null;
        }

        return G.fromJson(json, typeOfT);
    }

    public static <T> String toJson(T object) {
        return G.toJson(object);
    }

    public static String paramValue2String(Object value) {
        // Strings pass through unquoted; anything else, including null, goes through toJson.
        if (value instanceof String) {
            return (String) value;
        } else {
            return toJson(value);
        }
    }
}
