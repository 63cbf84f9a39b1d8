/*
 * Turns objects into org.json values and back by reflection over their y-annotated fields,
 * recursing through collections and maps.
 */
package com.google.a.a.d;

import com.google.a.a.f.t;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Google HTTP client's JSON factory (obfuscated name com.google.a.a.d.c): writes
 * objects as JSON through their {@link com.google.a.a.f.y} fields (nulls left out, {@link k}
 * numbers as strings) and parses JSON into such objects, with the platform's org.json.
 */
public class c {

  /** Returns a generator that writes to the given writer. */
  public d a(Writer writer) {
    return new d(writer);
  }

  /** Parses the JSON of a stream into an object of the given class, and closes the stream. */
  public Object a(InputStream in, Charset charset, Class<?> type) throws IOException {
    try {
      ByteArrayOutputStream text = new ByteArrayOutputStream();
      byte[] buffer = new byte[4096];
      for (int n; (n = in.read(buffer)) > 0; ) {
        text.write(buffer, 0, n);
      }
      return fromJson(new JSONTokener(new String(text.toByteArray(), charset)).nextValue(), type);
    } catch (JSONException | ReflectiveOperationException | IllegalArgumentException e) {
      throw new IOException(e);
    } finally {
      in.close();
    }
  }

  /** Returns the object as an org.json value. */
  public static Object b(Object value) {
    return toJson(value, false);
  }

  private static Object toJson(Object value, boolean asString) {
    try {
      if (value == null || value instanceof String || value instanceof Boolean) {
        return value;
      }
      if (value instanceof Number) {
        return asString ? value.toString() : value;
      }
      if (value instanceof Collection) {
        JSONArray array = new JSONArray();
        for (Object item : (Collection<?>) value) {
          array.put(toJson(item, asString));
        }
        return array;
      }
      JSONObject object = new JSONObject();
      if (value instanceof Map) {
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
          object.putOpt(String.valueOf(entry.getKey()), toJson(entry.getValue(), false));
        }
        return object;
      }
      for (Map.Entry<String, Field> entry : t.fields(value.getClass()).entrySet()) {
        Field field = entry.getValue();
        object.putOpt(entry.getKey(), toJson(field.get(value), field.isAnnotationPresent(k.class)));
      }
      if (value instanceof t) {
        for (Map.Entry<String, Object> entry : ((t) value).unknownKeys.entrySet()) {
          object.putOpt(entry.getKey(), toJson(entry.getValue(), false));
        }
      }
      return object;
    } catch (JSONException | IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static Object fromJson(Object json, Type type)
      throws JSONException, ReflectiveOperationException {
    if (json == null || json == JSONObject.NULL) {
      return null;
    }
    Class<?> raw = (Class<?>) (type instanceof ParameterizedType
        ? ((ParameterizedType) type).getRawType() : type);
    String text = json.toString();
    // A value meant for an Object field comes back as its JSON text in this stub, unlike the
    // library, which parses it into maps, lists and numbers.
    if (raw == String.class || raw == Object.class) {
      return text;
    } else if (raw == Long.class || raw == long.class) {
      return Long.valueOf(text);
    } else if (raw == Integer.class || raw == int.class) {
      return Integer.valueOf(text);
    } else if (raw == Byte.class || raw == byte.class) {
      return Byte.valueOf(text);
    } else if (raw == Boolean.class || raw == boolean.class) {
      return Boolean.valueOf(text);
    } else if (raw == Double.class || raw == double.class) {
      return Double.valueOf(text);
    } else if (Collection.class.isAssignableFrom(raw)) {
      JSONArray array = (JSONArray) json;
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < array.length(); i++) {
        list.add(fromJson(array.get(i), ((ParameterizedType) type).getActualTypeArguments()[0]));
      }
      return list;
    }
    JSONObject object = (JSONObject) json;
    Object value = raw.getDeclaredConstructor().newInstance();
    // JSON keys that match no y field are dropped here, even for t subclasses, unlike the library,
    // which keeps them among the unknown keys.
    for (Map.Entry<String, Field> entry : t.fields(raw).entrySet()) {
      if (object.has(entry.getKey())) {
        Field field = entry.getValue();
        field.set(value, fromJson(object.get(entry.getKey()), field.getGenericType()));
      }
    }
    return value;
  }
}
