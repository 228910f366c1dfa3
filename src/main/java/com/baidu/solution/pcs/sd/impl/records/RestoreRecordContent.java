/*
 * Body fields for a restore: the table and one RestoreRecordItem per key. addAll goes through add,
 * so every key is wrapped the same way.
 */
package com.baidu.solution.pcs.sd.impl.records;

import java.util.LinkedList;
import java.util.List;

class RestoreRecordContent {
    List<Object> records = new LinkedList<>();
    String table;

    public RestoreRecordContent(String table) {
        this.table = table;
    }

    public void add(String key) {
        records.add(new RestoreRecordItem(key));
    }

    public void addAll(List<String> keys) {
        for (String key : keys) {
            add(key);
        }
    }
}
