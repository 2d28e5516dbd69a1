// Stand-in for the core library's JSON body adapters: a body goes out as JSON text (a String as it
// is, an object by its fields, under their @Field names; header, URL and body fields left out), and
// the reply comes back as text.
package com.huawei.agconnect.https.adapter;

import com.huawei.agconnect.https.Adapter;
import com.huawei.agconnect.https.annotation.Body;
import com.huawei.agconnect.https.annotation.Field;
import com.huawei.agconnect.https.annotation.Header;
import com.huawei.agconnect.https.annotation.Url;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBodyAdapterFactory implements Adapter.Factory {
    @Override
    public Adapter<Object, String> requestBodyAdapter() {
        return new Adapter<Object, String>() {
            @Override
            public String adapt(Object value) throws IOException {
                try {
                    return value == null ? "" : value instanceof String ? (String) value : String.valueOf(toJson(value));
                } catch (JSONException | IllegalAccessException e) {
                    throw new IOException("body not convertible to JSON", e);
                }
            }
        };
    }

    @Override
    public <T> Adapter<String, T> responseBodyAdapter(final Class<T> type) {
        return new Adapter<String, T>() {
            @Override
            public T adapt(String value) {
                return type.cast(value);
            }
        };
    }

    private static Object toJson(Object value) throws JSONException, IllegalAccessException {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof JSONObject || value instanceof JSONArray) {
            return value;
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJson(item));
            }
            return array;
        }
        JSONObject object = new JSONObject();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                object.putOpt(String.valueOf(entry.getKey()), toJson(entry.getValue()));
            }
            return object;
        }
        for (Class<?> type = value.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic() || field.isAnnotationPresent(Header.class)
                        || field.isAnnotationPresent(Url.class) || field.isAnnotationPresent(Body.class)) {
                    continue;
                }
                Field key = field.getAnnotation(Field.class);
                field.setAccessible(true);
                object.putOpt(key != null ? key.value() : field.getName(), toJson(field.get(value)));
            }
        }
        return object;
    }
}
