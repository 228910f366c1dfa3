/*
 * Body fields for a delete: the table name, an op that starts as "recycled" and becomes
 * "permanent" through setPermanent, and one DeleteRecordItem per key added.
 */
package com.baidu.solution.pcs.sd.impl.records;

import java.util.LinkedList;
import java.util.List;

class DeleteRecordContent {
    List<Object> records = new LinkedList<>();
    String op = "recycled";
    String table;

    public DeleteRecordContent(String table) {
        this.table = table;
    }

    void setPermanent() {
        this.op = "permanent";
    }

    void add(String key) {
        records.add(new DeleteRecordItem(key));
    }

    void addAll(List<String> keys) {
        for (String key : keys) {
            records.add(new DeleteRecordItem(key));
        }
    }

    void add(String key, long ifMatch) {
        records.add(new DeleteRecordItem(key, ifMatch));
    }
}
