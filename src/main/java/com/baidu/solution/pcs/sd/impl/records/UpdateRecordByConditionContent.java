/*
 * Condition-request body extended with an action map that getAction creates on first use; action
 * stays null when no action method was called.
 */
package com.baidu.solution.pcs.sd.impl.records;

class UpdateRecordByConditionContent extends ConditionRequestContent {
    UpdateRecordByConditionAction action;

    UpdateRecordByConditionAction getAction() {
        if (action == null) {
            action = new UpdateRecordByConditionAction();
        }
        return action;
    }

    public UpdateRecordByConditionContent(String table) {
        super(table);
    }
}
