/*
 * Builds a POST "insert" request whose param body is an InsertRecordContent listing records for
 * one table. The records are passed as arbitrary objects, and execute parses the reply as a
 * RecordSet.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.service.ServiceClient;
import com.baidu.solution.common.check.Precondition;
import com.baidu.solution.pcs.sd.impl.PssRequest;
import com.baidu.solution.pcs.sd.model.RecordSet;

import java.io.IOException;
import java.util.List;

public class InsertRecord extends PssRequest {

    InsertRecordContent content;

    /**
     * The public constructors chain here first, so content exists and is registered as "param"
     * before their records are added.
     */
    protected InsertRecord(ServiceClient client, String table) {
        super(client, "data", HttpMethod.POST, "insert");
        content = new InsertRecordContent(table);
        addJsonContent("param", content);
    }

    public InsertRecord(ServiceClient client, String table, Object record) {
        this(client, table);
        add(record);
    }

    public InsertRecord(ServiceClient client, String table, List<? extends Object> records) {
        this(client, table);
        addAll(records);
    }

    public RecordSet execute() throws IOException {
        return super.execute(RecordSet.class);
    }

    public InsertRecord add(Object record) {
        Precondition.notNull(record);
        content.add(record);
        return this;
    }

    /**
     * Only the list itself is null-checked; its elements are not checked, unlike the single-record
     * add.
     */
    public InsertRecord addAll(List<? extends Object> records) {
        Precondition.notNull(records);
        content.addAll(records);
        return this;
    }
}
