// Stand-in for the Firebase Realtime Database client: a node's key and value as they were when
// the event fired; children come in key order, or by one child's value after orderByChild.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) child.getKey(), child.getValue(), null));
            }
        }
        if (orderBy != null) {
            // Stable, so children with equal values keep their key order
            Collections.sort(children, new Comparator<DataSnapshot>() {
                @Override
                public int compare(DataSnapshot a, DataSnapshot b) {
                    Object x = a.child(orderBy);
                    Object y = b.child(orderBy);
                    int byKind = kind(x) - kind(y);
                    if (byKind != 0 || x == null || x instanceof Map) {
                        return byKind;
                    }
                    if (x instanceof Number) {
                        return Double.compare(((Number) x).doubleValue(), ((Number) y).doubleValue());
                    }
                    return ((Comparable<Object>) x).compareTo(y);
                }
            });
        }
        return children;
    }

    private Object child(String name) {
        return value instanceof Map ? ((Map<?, ?>) value).get(name) : null;
    }

    // Missing values first, then booleans, numbers, strings and nodes
    private static int kind(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return 1;
        if (value instanceof Number) return 2;
        if (value instanceof String) return 3;
        return 4;
    }
}
