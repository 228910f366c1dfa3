/*
 * Builds a POST "delete" request on the data service whose "param" JSON body is a
 * DeleteRecordContent. The constructors and add methods append keys, optionally with an if-match
 * value, and setPermanent switches the op. execute refuses to send when no key was added and
 * parses the reply as a RecordSet.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.service.ServiceClient;
import com.baidu.solution.pcs.sd.impl.PssRequest;
import com.baidu.solution.pcs.sd.model.RecordSet;

import java.io.IOException;
import java.util.List;

public class DeleteRecord extends PssRequest {
    DeleteRecordContent content;

    /**
     * Every other constructor chains here, so content is created and registered as "param" before
     * any key is added to it.
     */
    public DeleteRecord(ServiceClient client, String table) {
        super(client, "data", HttpMethod.POST, "delete");
        content = new DeleteRecordContent(table);
        addJsonContent("param", content);
    }

    public DeleteRecord(ServiceClient client, String table, String key) {
        this(client, table);
        add(key);
    }

    public DeleteRecord(ServiceClient client, String table, List<String> keys) {
        this(client, table);
        addAll(keys);
    }

    public DeleteRecord(ServiceClient client, String table, String key, long ifMatch) {
        this(client, table);
        add(key, ifMatch);
    }

    @Override
    public RecordSet execute() throws IOException {
        // Guard for an empty target list: for example, new DeleteRecord(client, table) followed by
        // execute with no add call throws IllegalStateException before any request is made.
        if (content.records.size() == 0) {
            throw new IllegalStateException("No target record to be detelted");
        }

        return super.execute(RecordSet.class);
    }

    public DeleteRecord setPermanent() {
        content.setPermanent();
        return this;
    }

    public DeleteRecord add(String key) {
        content.add(key);
        return this;
    }

    public DeleteRecord addAll(List<String> keys) {
        content.addAll(keys);
        return this;
    }

    public DeleteRecord add(String key, long ifMatch) {
        content.add(key, ifMatch);
        return this;
    }
}
