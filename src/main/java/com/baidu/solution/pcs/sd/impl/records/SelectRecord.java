/*
 * Builds a query over one table, sent as a POST data request whose param body is a
 * SelectRecordContent. The fluent setters fill ordering, paging, projection and condition into
 * that content, and execute parses the reply as a RecordSet. The action defaults to "select",
 * while the protected constructor lets subclasses reuse the same body under another action.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.client.http.HttpMethod;
import com.baidu.solution.client.service.ServiceClient;
import com.baidu.solution.common.check.Precondition;
import com.baidu.solution.pcs.sd.impl.PssRequest;
import com.baidu.solution.pcs.sd.model.Order;
import com.baidu.solution.pcs.sd.model.RecordSet;
import com.baidu.solution.pcs.sd.model.condition.CompositeCondition;

import java.io.IOException;

public class SelectRecord extends PssRequest {
    SelectRecordContent content;

    public SelectRecord(ServiceClient client, String table) {
        this(client, table, "select");
    }

    protected SelectRecord(ServiceClient client, String table, String action) {
        super(client, "data", HttpMethod.POST, action);
        content = new SelectRecordContent(table);
        addJsonContent("param", content);
    }

    @Override
    public RecordSet execute() throws IOException {
        return super.execute(RecordSet.class);
    }

    /**
     * Both arguments pass through Precondition.notNull before reaching content. Each call appends
     * a new entry, so repeated calls keep their order in order_by.
     */
    public SelectRecord addOrderBy(String field, Order order) {
        content.addOrderBy(Precondition.notNull(field), Precondition.notNull(order));
        return this;
    }

    public SelectRecord addAscOrderBy(String field) {
        addOrderBy(field, Order.ASC);
        return this;

    }

    public SelectRecord addDescOrderBy(String field) {
        addOrderBy(field, Order.DESC);
        return this;
    }

    /**
     * Values are passed through unchecked. Without this call, the content keeps start 0 and limit
     * 100.
     */
    public SelectRecord setScope(long start, long limit) {
        content.setScope(start, limit);
        return this;
    }

    public SelectRecord addProjection(String projection, String... more) {
        content.addProjection(Precondition.notNull(projection), more);
        return this;
    }

    public SelectRecord setCondition(CompositeCondition condition) {
        Precondition.notNull(condition);
        content.condition = condition;
        return this;
    }

}
