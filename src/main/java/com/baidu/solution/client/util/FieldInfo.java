/*
 * Pairs a field that carries the KeyValue annotation with the annotation's key, which becomes the
 * query parameter name. It reads the field's value reflectively from a given object.
 */
package com.baidu.solution.client.util;

import com.baidu.solution.client.service.annotation.KeyValue;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录Class的Field信息。
 */
public class FieldInfo {

  private static final Map<Field, FieldInfo> CACHE = new HashMap<Field, FieldInfo>();

  private Field field;
  private String key;

  public FieldInfo(Field field, String key) {
    this.field = field;
    this.key = key;
  }

  public String getKey() {
    return this.key;
  }

  public Object getValue(Object object) {
    try {
      return this.getField().get(object);
    } catch (IllegalAccessException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public Field getField() {
    return this.field;
  }

  public final static FieldInfo of(Field field) {
    synchronized (CACHE) {
      FieldInfo value = CACHE.get(field);

      if (value == null) {
        KeyValue keyValue = field.getAnnotation(KeyValue.class);
        // An unannotated field yields null and is not cached, so ClassInfo skips it and the
        // annotation is looked up again on each call.
        if (keyValue == null) {
          value = null;
        } else {
          // The field is made accessible so getValue can read private request fields.
          field.setAccessible(true);

          String key = keyValue.key();
          value = new FieldInfo(field, key);
          CACHE.put(field, value);
        }
      }
      return value;
    }
  }
}
