// Part of the in-memory stand-in for Firebase Realtime Database: the one tree of the process, its
// writes, and the value and child listeners that each write reaches (called on the writing thread).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

final class MemoryTree {
    /** Firebase key order: integer keys first, by value, then the others as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asIndex(a), ib = asIndex(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    static Integer asIndex(String key) {
        if (key.isEmpty() || key.length() > 10 || (key.length() > 1 && key.charAt(0) == '0')) return null;
        for (int i = 0; i < key.length(); i++) if (!Character.isDigit(key.charAt(i))) return null;
        long value = Long.parseLong(key);
        return value <= Integer.MAX_VALUE ? (int) value : null;
    }

    private static final class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        Object last;
        boolean delivered;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }
    }

    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();

    MemoryTree() {
        TreeMap<String, Object> info = new TreeMap<>(KEY_ORDER);
        info.put("connected", Boolean.TRUE);
        root.put(".info", info);
    }

    static List<String> segments(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static String join(List<String> segments) {
        return String.join("/", segments);
    }

    /** A deep copy of the tree value at a path, or null. */
    synchronized Object get(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        if (path.isEmpty()) {
            TreeMap<String, Object> copy = copy(root);
            copy.remove(".info");
            return copy.isEmpty() ? null : copy;
        }
        return node instanceof Map ? copy((Map<?, ?>) node) : node;
    }

    private static TreeMap<String, Object> copy(Map<?, ?> map) {
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : map.entrySet())
            out.put((String) e.getKey(), e.getValue() instanceof Map ? copy((Map<?, ?>) e.getValue()) : e.getValue());
        return out;
    }

    /** Writes each (path, value) pair, then tells the listeners once. */
    void write(Map<List<String>, Object> writes) {
        long now = System.currentTimeMillis();
        synchronized (this) {
            for (Map.Entry<List<String>, Object> w : writes.entrySet()) put(w.getKey(), ObjectMapper.toTree(w.getValue(), now));
        }
        dispatch();
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        if (path.isEmpty()) {
            Object info = root.get(".info");
            root = value instanceof Map ? (TreeMap<String, Object>) value : new TreeMap<>(KEY_ORDER);
            if (info != null) root.put(".info", info);
            return;
        }
        List<TreeMap<String, Object>> parents = new ArrayList<>();
        TreeMap<String, Object> node = root;
        for (int i = 0; i < path.size() - 1; i++) {
            parents.add(node);
            Object next = node.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (value == null) return;
                next = new TreeMap<String, Object>(KEY_ORDER);
                node.put(path.get(i), next);
            }
            node = (TreeMap<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (value == null) node.remove(last);
        else node.put(last, value);
        // a location left without children no longer exists
        for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
            parents.get(i).remove(path.get(i));
            node = parents.get(i);
        }
    }

    void addListener(Query query, Object listener, boolean once) {
        Registration r = new Registration(query, listener, once);
        synchronized (this) {
            registrations.add(r);
        }
        deliver(r);
    }

    synchronized void removeListener(List<String> path, Object listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.path.equals(path));
    }

    private void dispatch() {
        List<Registration> current;
        synchronized (this) {
            current = new ArrayList<>(registrations);
        }
        for (Registration r : current) deliver(r);
    }

    private void deliver(Registration r) {
        LinkedHashMap<String, Object> children;
        Object value;
        synchronized (this) {
            if (!registrations.contains(r)) return;
            value = r.query.apply(get(r.query.path));
            children = r.query.childrenOf(value);
            if (r.delivered && Objects.equals(r.last, r.listener instanceof ChildEventListener ? children : value)) return;
            if (r.once) registrations.remove(r);
        }
        if (r.listener instanceof ValueEventListener) {
            r.last = value;
            r.delivered = true;
            ((ValueEventListener) r.listener).onDataChange(new DataSnapshot(r.query.getRef(), value));
            return;
        }
        ChildEventListener listener = (ChildEventListener) r.listener;
        @SuppressWarnings("unchecked")
        Map<String, Object> before = r.delivered ? (Map<String, Object>) r.last : new LinkedHashMap<>();
        r.last = children;
        r.delivered = true;
        for (Map.Entry<String, Object> e : before.entrySet())
            if (!children.containsKey(e.getKey()))
                listener.onChildRemoved(new DataSnapshot(r.query.getRef().child(e.getKey()), e.getValue()));
        String previous = null;
        for (Map.Entry<String, Object> e : children.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(r.query.getRef().child(e.getKey()), e.getValue());
            if (!before.containsKey(e.getKey())) listener.onChildAdded(snapshot, previous);
            else if (!Objects.equals(before.get(e.getKey()), e.getValue())) listener.onChildChanged(snapshot, previous);
            previous = e.getKey();
        }
    }
}
