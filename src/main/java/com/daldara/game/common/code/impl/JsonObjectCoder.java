/*
 * decode parses the text once and walks it depth first. toMap puts each key's converted value into
 * the target map, and toValue recurses into nested objects, which become new HashMaps, and arrays,
 * which become ArrayLists, while JSON null becomes Java null. Strings, numbers and booleans are
 * stored as org.json returns them.
 */
package com.daldara.game.common.code.impl;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 把服务器返回的 JSON 对象解成 Map：对象为 Map，数组为 List，数字保持整数或小数
 */
public class JsonObjectCoder {

    /**
     * Decodes into the given map, or into a new one when it is null. Text that is not a JSON
     * object gives null.
     */
    public Map<String, Object> decode(String json, Map<String, Object> into) {
        try {
            // A given map is filled in place and returned, so keys in the JSON overwrite its
            // entries and other entries stay. For example, into {a=1, b=2} with {"a":3} gives
            // {a=3, b=2}.
            return toMap(new JSONObject(json), into == null ? new HashMap<String, Object>() : into);
        } catch (JSONException e) {
            return null;
        }
    }

    private Map<String, Object> toMap(JSONObject object, Map<String, Object> map) throws JSONException {
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value, new HashMap<String, Object>());
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.get(i)));
            }
            return list;
        }
        // A JSON null becomes Java null, so the key stays present in the map with a null value.
        return value == JSONObject.NULL ? null : value;
    }
}
