// Stand-in for Firebase Realtime Database's DataSnapshot, written for this app: a frozen copy
// of the value at one path (Map for objects, List, String, Number or Boolean; null if absent).
package com.google.firebase.database;

import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = key;
        for (String segment : FirebaseDatabase.split(path)) {
            node = childOf(node, segment);
            last = segment;
        }
        return new DataSnapshot(last, node);
    }

    static Object childOf(Object node, String segment) {
        if (node instanceof Map)
            return ((Map<?, ?>) node).get(segment);
        if (node instanceof List) {
            try {
                int i = Integer.parseInt(segment);
                List<?> list = (List<?>) node;
                return i >= 0 && i < list.size() ? list.get(i) : null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }
}
