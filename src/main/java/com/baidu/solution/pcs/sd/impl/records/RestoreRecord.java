/*
 * Builds a POST "restore" request whose param body is a RestoreRecordContent with one item per
 * key. Keys come from the constructors or from add and addAll, and execute parses the reply as a
 * RecordSet.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.service.ServiceClient;
import com.baidu.solution.pcs.sd.impl.PssRequest;
import com.baidu.solution.pcs.sd.model.RecordSet;

import java.io.IOException;
import java.util.List;

public class RestoreRecord extends PssRequest {
    RestoreRecordContent content;

    protected RestoreRecord(ServiceClient client, String table) {
        super(client, "data", HttpMethod.POST, "restore");

        content = new RestoreRecordContent(table);
        addJsonContent("param", content);
    }

    /**
     * Calls content.add directly rather than this.add; both paths reach the same content list.
     */
    public RestoreRecord(ServiceClient client, String table, String key) {
        this(client, table);
        content.add(key);
    }

    public RestoreRecord(ServiceClient client, String table, List<String> keys) {
        this(client, table);
        content.addAll(keys);
    }

    /**
     * Unlike the delete request, execute here does not check that any key was added.
     */
    @Override
    public RecordSet execute() throws IOException {
        return super.execute(RecordSet.class);
    }

    public RestoreRecord add(String key) {
        content.add(key);
        return this;
    }

    public RestoreRecord addAll(List<String> keys) {
        content.addAll(keys);
        return this;
    }
}
