/*
 * One delete target: _key plus an optional if-match value, kept as a boxed Long that stays null
 * unless the two-argument constructor sets it.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.google.gson.annotations.SerializedName;

class DeleteRecordItem {
    String _key;
    @SerializedName(value="if-match")
    Long if_match;

    public DeleteRecordItem(String key, long ifMatch) {
        this(key);
        this.if_match = ifMatch;
    }

    public DeleteRecordItem(String key) {
        this._key = key;
    }
}
