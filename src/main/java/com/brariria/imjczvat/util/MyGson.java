/*
 * Wraps one shared default Gson for converting JSON to a bean and back.
 */
package com.brariria.imjczvat.util;

import com.google.gson.Gson;

/**
 * 全局共用的Gson。解析与序列化都用默认配置的Gson，数字按字段类型转换（如12.0可读入int）。
 */
public class MyGson {
    public static Gson gson = new Gson();

    /**
     * json转实体bean
     *
     * @param json json字符串，为null或空时返回null
     * @param cls  目标类型
     */
    public static <T> T GsonToBean(String json, Class<T> cls) {
        if (json == null || json.isEmpty()) {
            return null;
        }
        // Malformed JSON makes Gson throw JsonSyntaxException, which reaches the caller unchanged.
        return gson.fromJson(json, cls);
    }

    /**
     * 实体bean转json
     */
    public static String BeanToJson(Object o) {
        return gson.toJson(o);
    }
}
