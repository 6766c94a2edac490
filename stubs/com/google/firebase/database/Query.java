// Stand-in for Firebase Realtime Database's Query: a location of the in-memory tree with an
// order (by child, key or value), range and equality filters and a limit; listeners added here
// see the matching children in that order.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    private static final int BY_KEY = 0, BY_CHILD = 1, BY_VALUE = 2;

    final FirebaseDatabase database;
    final List<String> path;
    private int orderBy = BY_KEY;
    private String orderChild;
    private Object start, end;
    private boolean filtered;
    private int limit;
    private boolean limitLast;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    private Query copy() {
        Query q = new Query(database, path);
        q.orderBy = orderBy;
        q.orderChild = orderChild;
        q.start = start;
        q.end = end;
        q.filtered = filtered;
        q.limit = limit;
        q.limitLast = limitLast;
        return q;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }

    public void addValueEventListener(ValueEventListener listener) {
        database.tree.addListener(this, listener, false);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.tree.addListener(this, listener, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.tree.addListener(this, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.tree.removeListener(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.tree.removeListener(path, listener);
    }

    /** The value here, read once. */
    public com.google.android.gms.tasks.Task<DataSnapshot> get() {
        return com.google.android.gms.tasks.Tasks.forResult(new DataSnapshot(getRef(), apply(database.tree.get(path))));
    }

    public void keepSynced(boolean keepSynced) {
        // everything is kept in memory already
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderBy = BY_CHILD;
        q.orderChild = child;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderBy = BY_KEY;
        return q;
    }

    public Query orderByValue() {
        Query q = copy();
        q.orderBy = BY_VALUE;
        return q;
    }

    public Query startAt(String value) {
        return range(value, true);
    }

    public Query startAt(double value) {
        return range(value, true);
    }

    public Query startAt(boolean value) {
        return range(value, true);
    }

    public Query endAt(String value) {
        return range(value, false);
    }

    public Query endAt(double value) {
        return range(value, false);
    }

    public Query endAt(boolean value) {
        return range(value, false);
    }

    public Query equalTo(String value) {
        return range(value, true).range(value, false);
    }

    public Query equalTo(double value) {
        return range(value, true).range(value, false);
    }

    public Query equalTo(boolean value) {
        return range(value, true).range(value, false);
    }

    public Query limitToFirst(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitLast = false;
        return q;
    }

    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        q.limitLast = true;
        return q;
    }

    private Query range(Object value, boolean isStart) {
        Query q = copy();
        q.filtered = true;
        if (isStart) q.start = value;
        else q.end = value;
        return q;
    }

    private boolean isPlain() {
        return orderBy == BY_KEY && !filtered && limit == 0;
    }

    /** The query's view of the value at its location: the matching children in order. */
    Object apply(Object value) {
        if (isPlain() || !(value instanceof Map)) return isPlain() ? value : null;
        List<Map.Entry<String, Object>> entries = new ArrayList<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, Object> entry = (Map.Entry<String, Object>) e;
            Object ordered = orderValue(entry);
            if (start != null && compare(ordered, start) < 0) continue;
            if (end != null && compare(ordered, end) > 0) continue;
            entries.add(entry);
        }
        entries.sort((a, b) -> {
            int c = compare(orderValue(a), orderValue(b));
            return c != 0 ? c : MemoryTree.KEY_ORDER.compare(a.getKey(), b.getKey());
        });
        if (limit > 0 && entries.size() > limit)
            entries = limitLast ? entries.subList(entries.size() - limit, entries.size()) : entries.subList(0, limit);
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : entries) out.put(e.getKey(), e.getValue());
        return out.isEmpty() ? null : out;
    }

    LinkedHashMap<String, Object> childrenOf(Object value) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        if (value instanceof Map) for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) out.put((String) e.getKey(), e.getValue());
        return out;
    }

    private Object orderValue(Map.Entry<String, Object> entry) {
        if (orderBy == BY_KEY) return entry.getKey();
        if (orderBy == BY_VALUE) return entry.getValue();
        Object node = entry.getValue();
        for (String key : MemoryTree.segments(orderChild)) node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        return node;
    }

    /** Firebase value order: null, false, true, numbers, strings, objects. */
    private int compare(Object a, Object b) {
        if (orderBy == BY_KEY && a instanceof String && b instanceof String)
            return MemoryTree.KEY_ORDER.compare((String) a, (String) b);
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }
}
