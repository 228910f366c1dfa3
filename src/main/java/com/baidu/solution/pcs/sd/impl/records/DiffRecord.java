/*
 * Builds a POST "diff" request whose param body is a DiffRecordContent holding the table, a cursor
 * and optional projection fields. execute parses the reply as a RecordChange.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.service.ServiceClient;
import com.baidu.solution.pcs.sd.impl.PssRequest;
import com.baidu.solution.pcs.sd.model.RecordChange;

import java.io.IOException;

public class DiffRecord extends PssRequest {
    DiffRecordContent content;

    public DiffRecord(ServiceClient client, String table, String cursor) {
        super(client, "data", HttpMethod.POST, "diff");
        content = new DiffRecordContent(table);
        // A null cursor is replaced by the string "null", the same value DiffRecordContent starts
        // with, so the cursor field never holds null.
        cursor = cursor == null ? "null" : cursor;
        content.setCursor(cursor);
        addJsonContent("param", content);
    }

    @Override
    public RecordChange execute() throws IOException {
        return super.execute(RecordChange.class);
    }

    public DiffRecord addProjection(String projection, String... more) {
        content.addProjection(projection, more);
        return this;
    }
}
