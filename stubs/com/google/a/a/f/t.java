package com.google.a.a.f;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Google HTTP client's generic data object (obfuscated name com.google.a.a.f.t):
 * values by name, kept in the {@link y} fields of the subclass, other names in a map.
 */
public class t implements Cloneable {

  /** Values whose name matches no {@link y} field. */
  public Map<String, Object> unknownKeys = new LinkedHashMap<>();

  /** Sets the value of the given name. */
  public t b(String name, Object value) {
    Field field = fields(getClass()).get(name);
    if (field == null) {
      unknownKeys.put(name, value);
      return this;
    }
    try {
      field.set(this, value);
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
    return this;
  }

  /** Returns a copy. */
  public t b() {
    try {
      t copy = (t) super.clone();
      copy.unknownKeys = new LinkedHashMap<>(unknownKeys);
      return copy;
    } catch (CloneNotSupportedException e) {
      throw new IllegalStateException(e);
    }
  }

  /** The {@link y} fields of a class and its superclasses, by JSON name. */
  public static Map<String, Field> fields(Class<?> type) {
    Map<String, Field> fields = new LinkedHashMap<>();
    for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        y key = field.getAnnotation(y.class);
        if (key != null) {
          field.setAccessible(true);
          fields.put(key.a().isEmpty() ? field.getName() : key.a(), field);
        }
      }
    }
    return fields;
  }
}
