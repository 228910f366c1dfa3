/*
 * Body fields for a diff request.
 */
package com.baidu.solution.pcs.sd.impl.records;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

class DiffRecordContent {
    List<String> projection;
    String cursor = "null";
    String table;

    public DiffRecordContent(String table) {
        this.table = table;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    /**
     * The projection list is created lazily, so it stays null until the first call. Each call
     * appends projection and then every entry of more, in order; for example, ("a", "b", "c") adds
     * a, b, c.
     */
    public void addProjection(String projection, String[] more) {
        if (this.projection == null) {
            this.projection = new LinkedList<>();
        }

        this.projection.add(projection);
        this.projection.addAll(Arrays.asList(more));
    }
}
