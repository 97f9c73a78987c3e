// Stand-in for Firebase Realtime Database for this app's build and tests: keeps one tree in
// memory (nested sorted maps with String, Boolean, Long and Double leaves) and tells value
// listeners about changes by posting to the main looper, as Firebase does.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** The whole tree: null when empty, else a leaf or a non-empty TreeMap. */
    private Object root;
    private final List<Registration> listeners = new ArrayList<>();

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Stand-in only (the real Firebase has no such thing): drops the whole tree and every
     * listener, so that each run or test begins empty. Callbacks already posted still run.
     */
    public static void reset() {
        synchronized (INSTANCE) {
            INSTANCE.root = null;
            INSTANCE.listeners.clear();
        }
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** Applies each change (a null value removes), then notifies listeners whose value changed. */
    synchronized void write(Map<List<String>, Object> changes) {
        Map<List<String>, Object> normalised = new LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> change : changes.entrySet()) {
            normalised.put(change.getKey(), normalise(change.getValue()));
        }
        for (Map.Entry<List<String>, Object> change : normalised.entrySet()) {
            root = put(root, change.getKey(), 0, change.getValue());
        }
        for (Registration registration : new ArrayList<>(listeners)) {
            Object value = valueOf(registration.query);
            if (!Objects.equals(value, registration.last)) {
                registration.last = value;
                post(registration.query, registration.listener, value);
            }
        }
    }

    /** Posts the current value at once; keeps the listener for later changes when asked to. */
    synchronized void listen(Query query, ValueEventListener listener, boolean keep) {
        Object value = valueOf(query);
        if (keep) {
            listeners.add(new Registration(query, listener, value));
        }
        post(query, listener, value);
    }

    /** Stops telling the listener about changes; callbacks already posted still run. */
    synchronized void unlisten(ValueEventListener listener) {
        listeners.removeIf(registration -> registration.listener == listener);
    }

    /** A deep copy of what the query covers now: a node, or the matching children in order. */
    private Object valueOf(Query query) {
        Object node = at(root, query.path);
        if (query.orderKey == null) {
            return copy(node);
        }
        if (!(node instanceof Map)) {
            return null;
        }
        List<String> orderPath = split(query.orderKey);
        List<Map.Entry<?, ?>> hits = new ArrayList<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            Object v = at(child.getValue(), orderPath);
            if (v instanceof String
                    && (query.start == null || query.start.compareTo((String) v) <= 0)
                    && (query.end == null || ((String) v).compareTo(query.end) <= 0)) {
                hits.add(child);
            }
        }
        // Children come in key order and the sort is stable, so ties stay in key order.
        hits.sort((a, b) -> ((String) at(a.getValue(), orderPath))
                .compareTo((String) at(b.getValue(), orderPath)));
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<?, ?> hit : hits) {
            result.put((String) hit.getKey(), copy(hit.getValue()));
        }
        return result.isEmpty() ? null : result;
    }

    private static void post(Query query, ValueEventListener listener, Object value) {
        DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(query.db, query.path), value);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>();
        for (String part : path.split("/")) {
            if (!part.isEmpty()) {
                parts.add(part);
            }
        }
        return parts;
    }

    /** The value at path below node, or null when there is none. */
    static Object at(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> result = new TreeMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) node).entrySet()) {
            result.put((String) child.getKey(), copy(child.getValue()));
        }
        return result;
    }

    /** Stores value at path below node and returns the new node; empty maps disappear. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        if (!(node instanceof Map)) {
            if (value == null) {
                return node;
            }
            node = new TreeMap<String, Object>();
        }
        Map<String, Object> map = (Map<String, Object>) node;
        String key = path.get(depth);
        Object child = put(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** Converts a written value to the stored form, as Firebase stores numbers and maps. */
    private static Object normalise(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == (long) d) {
                return (long) d;
            }
            return d;
        }
        if (value instanceof Map) {
            Map<String, Object> result = new TreeMap<>();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Object childValue = normalise(child.getValue());
                if (childValue != null) {
                    result.put(String.valueOf(child.getKey()), childValue);
                }
            }
            return result.isEmpty() ? null : result;
        }
        throw new IllegalArgumentException("Unsupported value type: " + value.getClass().getName());
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener listener;
        Object last;

        Registration(Query query, ValueEventListener listener, Object last) {
            this.query = query;
            this.listener = listener;
            this.last = last;
        }
    }
}
