/*
 * Body fields for an insert: the table name and the records in the order they were added, with
 * addAll appending after any earlier entries.
 */
package com.baidu.solution.pcs.sd.impl.records;

import java.util.LinkedList;
import java.util.List;

class InsertRecordContent {
    List<Object> records = new LinkedList<>();
    String table;

    public InsertRecordContent(String table) {
        this.table = table;
    }

    void add(Object record) {
        records.add(record);
    }

    void addAll(List<? extends Object> records) {
        this.records.addAll(records);
    }
}
