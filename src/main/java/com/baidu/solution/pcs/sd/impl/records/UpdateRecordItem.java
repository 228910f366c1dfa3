/*
 * Update entry that flattens a record object into a map keyed by field name, with _key set to the
 * given key and an optional if-match value.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

class UpdateRecordItem {
    Map<String, Object> record = new HashMap<>();
    @SerializedName(value = "if-match")
    Long if_match;

    UpdateRecordItem(String key, Object object) {
        record.put("_key", key);
        // Only fields declared directly on the object's class are copied; inherited ones are not.
        // Because these puts run after "_key", a declared field named _key would replace it.
        for (Field field : object.getClass().getDeclaredFields()) {
            field.setAccessible(true);
            try {
                record.put(field.getName(), field.get(object));
            } catch (IllegalAccessException e) {
                // Rethrown as the unchecked IllegalArgumentException, with the original exception
                // as its cause.
                throw new IllegalArgumentException(e);
            }
        }
    }

    UpdateRecordItem(String key, long ifMatch, Object object) {
        this(key, object);
        this.if_match = ifMatch;
    }
}
