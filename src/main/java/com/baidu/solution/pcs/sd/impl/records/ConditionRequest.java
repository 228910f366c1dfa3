/*
 * Base for data requests that act on every record matching a composite condition. Subclasses
 * supply the content object through getContent, and setCondition writes the condition into it.
 * execute parses the reply as a ConditionRequestResponse and returns only its affected count.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.service.ServiceClient;
import com.baidu.solution.client.service.annotation.KeyValue;
import com.baidu.solution.common.check.Precondition;
import com.baidu.solution.pcs.sd.impl.PssRequest;
import com.baidu.solution.pcs.sd.model.condition.CompositeCondition;

import java.io.IOException;

public abstract class ConditionRequest extends PssRequest {

    @KeyValue(key = "type")
    String type = "by-condition";

    protected ConditionRequest(ServiceClient client, String table, String action) {
        super(client, "data", HttpMethod.POST, action);
    }

    public Integer execute() throws IOException {
        return super.execute(ConditionRequestResponse.class).affected;
    }

    /**
     * Null is rejected through Precondition before getContent is called, so the subclass content
     * must already exist at that point.
     */
    public ConditionRequest setCondition(CompositeCondition condition) {
        Precondition.notNull(condition);
        getContent().condition = condition;
        return this;
    }

    protected abstract ConditionRequestContent getContent();
}
