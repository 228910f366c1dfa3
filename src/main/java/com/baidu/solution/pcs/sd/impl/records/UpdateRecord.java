/*
 * Builds a POST "update" request whose param body is an UpdateRecordContent. Each add wraps a key
 * and a record object, optionally with an if-match value, into an UpdateRecordItem. setReplace
 * switches op from "merge" to "replace", and execute parses the reply as a RecordSet.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.service.ServiceClient;
import com.baidu.solution.pcs.sd.impl.PssRequest;
import com.baidu.solution.pcs.sd.model.RecordSet;

import java.io.IOException;

public class UpdateRecord extends PssRequest {
    UpdateRecordContent content;

    protected UpdateRecord(ServiceClient client, String table) {
        super(client, "data", HttpMethod.POST, "update");
        content = new UpdateRecordContent(table);
        addJsonContent("param", content);
    }

    public UpdateRecord(ServiceClient client, String table, String key, Object record) {
        this(client, table);
        add(key, record);
    }

    public UpdateRecord(ServiceClient client, String table, String key, long ifMatch, Object record) {
        this(client, table);
        add(key, ifMatch, record);
    }

    @Override
    public RecordSet execute() throws IOException {
        return super.execute(RecordSet.class);
    }

    /**
     * The record is flattened by reflection inside UpdateRecordItem, so its declared fields become
     * the stored values next to _key.
     */
    public UpdateRecord add(String key, Object record) {
        content.add(key, record);
        return this;
    }

    public UpdateRecord add(String key, long ifMatch, Object record) {
        content.add(key, ifMatch, record);
        return this;
    }

    public UpdateRecord setReplace() {
        content.setReplace();
        return this;
    }
}
