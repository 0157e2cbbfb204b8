package com.velvino.utils;

import java.util.HashMap;

/** A map as a JSON object. */
public class HashmapToJson {
    public static String toJson(HashMap<String, Object> map) {
        return GsonUtils.getInstance().toJson(map);
    }
}
