/*
 * Updates the records matching a condition, as a ConditionRequest under the "update" action with
 * an UpdateRecordByConditionContent as its param body. The add*Action methods put per-field
 * assign, inc or dec entries into the content's lazily created action map. The inherited execute
 * returns the affected count.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.client.service.ServiceClient;
import com.baidu.solution.common.check.Precondition;
import com.baidu.solution.pcs.sd.model.condition.CompositeCondition;

public class UpdateRecordByCondition extends ConditionRequest {
    UpdateRecordByConditionContent content;

    public UpdateRecordByCondition(ServiceClient client, String table) {
        super(client, table, "update");
        content = new UpdateRecordByConditionContent(table);
        addJsonContent("param", content);
    }

    /**
     * A later action for the same field replaces the earlier one, because actions are keyed by
     * field name.
     */
    public UpdateRecordByCondition addAssignAction(String field, Object value) {
        content.getAction().addAssign(field, value);
        return this;
    }

    public UpdateRecordByCondition addIncAction(String field, Object value) {
        content.getAction().addInc(field, value);
        return this;
    }

    public UpdateRecordByCondition addDecAction(String field, Object value) {
        content.getAction().addDec(field, value);
        return this;
    }

    @Override
    public UpdateRecordByCondition setCondition(CompositeCondition condition) {
        Precondition.notNull(condition);
        content.condition = condition;
        return this;
    }

    /**
     * Hands ConditionRequest the same content object registered as param here.
     */
    @Override
    protected ConditionRequestContent getContent() {
        return this.content;
    }
}
