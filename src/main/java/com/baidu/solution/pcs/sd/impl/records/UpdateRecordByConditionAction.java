/*
 * Map from a field name to a one-entry map from type.toString() to the value; for example,
 * addInc("n", 1) stores n mapped to {INC.toString(): 1}.
 */
package com.baidu.solution.pcs.sd.impl.records;

import java.util.HashMap;
import java.util.Map;

class UpdateRecordByConditionAction extends HashMap<String, Object> {
    private static final long serialVersionUID = -1400878406963303383L;

    public void add(String field, UpdateRecordByConditionActionType type, Object value) {
        Map<String, Object> map = new HashMap<>();
        map.put(type.toString(), value);
        // put overwrites any earlier action for this field, so each field carries exactly one
        // action.
        this.put(field, map);
    }

    public void addAssign(String field, Object value) {
        add(field, UpdateRecordByConditionActionType.ASSIGN, value);
    }

    public void addInc(String field, Object value) {
        add(field, UpdateRecordByConditionActionType.INC, value);
    }

    public void addDec(String field, Object value) {
        add(field, UpdateRecordByConditionActionType.DEC, value);
    }
}
