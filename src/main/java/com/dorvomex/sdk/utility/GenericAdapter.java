package com.dorvomex.sdk.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns org.json trees into plain Java collections.
 */
public final class GenericAdapter {

    private GenericAdapter() {
        throw new AssertionError("no instances");
    }

    /**
     * Objects become maps and arrays become lists, all the way down; JSON null becomes null and
     * other values (strings, numbers, booleans) are kept as they are.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toJava(jsonObject.get(key)));
        }
        return map;
    }

    private static List<Object> jsonToList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            list.add(toJava(jsonArray.get(i)));
        }
        return list;
    }

    private static Object toJava(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return jsonToMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return jsonToList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        } else {
            return value;
        }
    }
}
