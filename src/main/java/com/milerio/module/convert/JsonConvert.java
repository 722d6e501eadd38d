/*
 * Turns JSON text into objects with Gson: one object of a given class, a list typed through the
 * class's type parameter, or an ArrayList built element by element from a JSON array.
 */
package com.milerio.module.convert;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonConvert<T> {

    public T fromJson(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    public List<T> fromJSONArray(String jsonArray) {
        return new Gson().fromJson(jsonArray, new TypeToken<List<T>>() {
        }.getType());
    }

    /**
     * Declares its own T, separate from the class's, so any instance can convert to any class.
     */
    public <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
        ArrayList<T> mList = new ArrayList<T>();
        Gson gson = new Gson();
        // getAsJsonArray throws IllegalStateException when the top-level JSON is not an array.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        for (final JsonElement elem : array) {
            mList.add(gson.fromJson(elem, cls));
        }
        return mList;
    }
}
