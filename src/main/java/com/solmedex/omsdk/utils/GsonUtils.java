package com.solmedex.omsdk.utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * GSON工具类
 */
public class GsonUtils {

    /**
     * json 转成 对象
     */
    public static <T> T parseJSON(String jsonStr, Class<T> clzz) {
        final Gson gson = new Gson();
        return gson.fromJson(jsonStr, clzz);
    }


    /**
     * json 转成 Type
     */
    public static <T> T parseJSON(String jsonStr, Type type) {
        final Gson gson = new Gson();
        return gson.fromJson(jsonStr, type);
    }

    /**
     * json 转成 列表
     */
    public static <T> List<T> jsonToList(String jsonStr, Class<? extends T[]> clzz) {
        final Gson gson = new Gson();
        T[] temp = gson.fromJson(jsonStr, clzz);
        // Arrays.asList returns a fixed-size list backed by the parsed array, so add or remove
        // throws UnsupportedOperationException.
        return Arrays.asList(temp);
    }

    /**
     * json 转成 数组
     */
    public static <T> ArrayList<T> jsonToArrayList(String json, Class<T> clazz) {
        final Gson gson = new Gson();
        // The JSON is parsed into a list of JsonObject first, and then each element is converted to clazz
        // separately. This avoids the erased generic type T.
        Type type = new TypeToken<ArrayList<JsonObject>>() {
        }.getType();
        ArrayList<JsonObject> jsonObjects = gson.fromJson(json, type);
        ArrayList<T> arrayList = new ArrayList<>();
        for (JsonObject jsonObject : jsonObjects) {
            T t = new Gson().fromJson(jsonObject, clazz);
            arrayList.add(t);
        }
        return arrayList;
    }

    private GsonUtils() {
    }
}
