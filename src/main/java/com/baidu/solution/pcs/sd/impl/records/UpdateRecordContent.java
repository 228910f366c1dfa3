/*
 * Body fields for a by-key update: the table, an op starting as "merge" that setReplace changes to
 * "replace", and UpdateRecordItem entries in the order added.
 */
package com.baidu.solution.pcs.sd.impl.records;

import java.util.LinkedList;
import java.util.List;

class UpdateRecordContent {
    List<Object> records = new LinkedList<>();
    String op = "merge";
    String table;

    public UpdateRecordContent(String table) {
        this.table = table;
    }

    void setReplace() {
        op = "replace";
    }

    void add(String key, Object record) {
        records.add(new UpdateRecordItem(key, record));
    }

    void add(String key, long ifMatch, Object record) {
        records.add(new UpdateRecordItem(key, ifMatch, record));
    }
}
