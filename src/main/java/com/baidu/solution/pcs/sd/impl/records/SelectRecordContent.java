/*
 * Body fields for a select request.
 */
package com.baidu.solution.pcs.sd.impl.records;

import com.baidu.solution.pcs.sd.model.Order;
import com.baidu.solution.pcs.sd.model.condition.CompositeCondition;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class SelectRecordContent {
    CompositeCondition condition;
    List<String> projection;
    List<Map<String, String>> order_by;
    long start;
    long limit;
    String table;

    /**
     * Only order_by is created up front; projection and condition stay null until they are set.
     */
    public SelectRecordContent(String table) {
        order_by = new LinkedList<>();
        start = 0;
        limit = 100;
        this.table = table;
    }

    public void addProjection(String projection, String[] more) {
        if (this.projection == null) {
            this.projection = new LinkedList<>();
        }

        this.projection.add(projection);
        this.projection.addAll(Arrays.asList(more));
    }

    /**
     * Each ordering becomes a one-key map from the field to order.getSymbol(). For example,
     * addOrderBy("age", Order.DESC) appends {age: DESC's symbol}. A list of such maps keeps
     * insertion order, which a single shared map would not.
     */
    void addOrderBy(String field, Order order) {
        Map<String, String> map = new HashMap<>();
        map.put(field, order.getSymbol());
        order_by.add(map);
    }

    void setScope(long start, long limit) {
        this.start = start;
        this.limit = limit;
    }
}
