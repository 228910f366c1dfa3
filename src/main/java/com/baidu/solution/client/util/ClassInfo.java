/*
 * Caches, per class, the KeyValue-annotated fields of that class and every superclass, keyed by
 * Java field name. ServiceClient uses it to turn a request object's fields into query parameters
 * without repeating the reflection.
 */
package com.baidu.solution.client.util;

import com.baidu.solution.common.check.Precondition;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 记录Class信息。
 */
public class ClassInfo {

  private static Map<Class<?>, ClassInfo> CACHE = new HashMap<Class<?>, ClassInfo>();

  private Map<String, FieldInfo> fields = new HashMap<String, FieldInfo>();

  private Class<?> clazz;

  private ClassInfo(Class<?> clazz) {
    this.clazz = Precondition.notNull(clazz);

    for (Field field : this.clazz.getDeclaredFields()) {
      FieldInfo fieldInfo = FieldInfo.of(field);
      if (fieldInfo == null) {
        continue;
      }
      fields.put(field.getName(), fieldInfo);
    }
    // A field declared lower in the hierarchy wins. If a subclass and its parent both declare an
    // annotated field named id, the subclass's FieldInfo is kept.
    Class<?> superclass = this.clazz.getSuperclass();
    if (superclass != null) {
      ClassInfo parentInfo = ClassInfo.of(superclass);
      for (String name : parentInfo.getNames()) {
        if (getNames().contains(name)) {
          continue;
        }
        fields.put(name, parentInfo.getFieldInfo(name));
      }
    }
  }

  public FieldInfo getFieldInfo(String name) {
    return this.fields.get(name);
  }

  public Collection<String> getNames() {
    return this.fields.keySet();
  }

  public static ClassInfo of(Class<?> clazz) {
    // One lock guards the whole cache. The constructor's recursive call for the superclass
    // re-enters that lock on the same thread.
    synchronized (CACHE) {
      ClassInfo value = CACHE.get(clazz);
      if (value == null) {
        value = new ClassInfo(clazz);
        CACHE.put(clazz, value);
      }
      return value;
    }
  }
}
