package com.huawei.agconnect.function.internal.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decodes a JSON object into a new instance of a class, filling its fields by name.
 */
public final class JSONDecodeUtil {
    private JSONDecodeUtil() {
    }

    public static <T> T getObject(String json, Class<T> clazz)
            throws IllegalAccessException, InstantiationException, JSONException {
        return getObject(new JSONObject(json), clazz);
    }

    private static <T> T getObject(JSONObject json, Class<T> clazz)
            throws IllegalAccessException, InstantiationException, JSONException {
        T object = clazz.newInstance();
        for (Class<?> type = clazz; type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                String name = field.getName();
                // Absent and null keys leave the field at its default.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || json.isNull(name)) {
                    continue;
                }
                field.setAccessible(true);
                field.set(object, decode(json, name, field.getType()));
            }
        }
        return object;
    }

    private static Object decode(JSONObject json, String name, Class<?> type)
            throws IllegalAccessException, InstantiationException, JSONException {
        if (type == int.class || type == Integer.class) {
            return json.getInt(name);
        } else if (type == long.class || type == Long.class) {
            return json.getLong(name);
        } else if (type == double.class || type == Double.class) {
            return json.getDouble(name);
        } else if (type == float.class || type == Float.class) {
            return (float) json.getDouble(name);
        } else if (type == boolean.class || type == Boolean.class) {
            return json.getBoolean(name);
        } else if (type == String.class) {
            return json.getString(name);
        }
        Object value = json.get(name);
        if (value instanceof JSONArray && List.class.isAssignableFrom(type)) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(((JSONArray) value).get(i));
            }
            return list;
        }
        if (value instanceof JSONObject && !type.isInstance(value)) {
            return getObject((JSONObject) value, type);
        }
        return value;
    }
}
