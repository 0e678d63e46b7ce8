// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database is not served): ordering,
// range and limit of the children at one path of the in-memory tree, and value listeners on it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {
    enum Order { KEY_DEFAULT, KEY, VALUE, CHILD }

    final MemoryTree tree;
    final String[] path;
    Order order = Order.KEY_DEFAULT;
    String orderChild;
    Object start, end, equal;
    boolean hasStart, hasEnd, hasEqual;
    int limitFirst = -1, limitLast = -1;
    boolean synced;

    Query(MemoryTree tree, String[] path) {
        this.tree = tree;
        this.path = path;
    }

    private Query copy() {
        Query q = new Query(tree, path);
        q.order = order; q.orderChild = orderChild;
        q.start = start; q.end = end; q.equal = equal;
        q.hasStart = hasStart; q.hasEnd = hasEnd; q.hasEqual = hasEqual;
        q.limitFirst = limitFirst; q.limitLast = limitLast;
        return q;
    }

    private Query ordered(Order order, String child) {
        if (this.order != Order.KEY_DEFAULT)
            throw new IllegalArgumentException("You can't combine multiple orderBy calls!");
        Query q = copy();
        q.order = order;
        q.orderChild = child;
        return q;
    }

    public Query orderByChild(String path) { return ordered(Order.CHILD, path); }
    public Query orderByKey() { return ordered(Order.KEY, null); }
    public Query orderByValue() { return ordered(Order.VALUE, null); }

    public Query limitToFirst(int limit) {
        if (limit <= 0 || limitFirst >= 0 || limitLast >= 0) throw new IllegalArgumentException("Invalid limit");
        Query q = copy(); q.limitFirst = limit; return q;
    }

    public Query limitToLast(int limit) {
        if (limit <= 0 || limitFirst >= 0 || limitLast >= 0) throw new IllegalArgumentException("Invalid limit");
        Query q = copy(); q.limitLast = limit; return q;
    }

    /**
     * Firebase throws when startAt, endAt or equalTo is set twice, or equalTo is mixed with a
     * start or end bound; here each call just replaces or adds its bound.
     */
    private Query bound(int which, Object value) {
        Query q = copy();
        if (which == 0) { q.start = value; q.hasStart = true; }
        else if (which == 1) { q.end = value; q.hasEnd = true; }
        else { q.equal = value; q.hasEqual = true; }
        return q;
    }

    /**
     * Only the double startAt and endAt and the String equalTo of Firebase's overloads exist here.
     */
    public Query startAt(double value) { return bound(0, MemoryTree.normalize(value)); }
    public Query endAt(double value) { return bound(1, MemoryTree.normalize(value)); }
    public Query equalTo(String value) { return bound(2, value); }

    /** Keeps this location cached; the in-memory tree always holds everything, so it is only recorded. */
    public void keepSynced(boolean keepSynced) {
        this.synced = keepSynced;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        tree.addListener(new Registration(this, listener, true));
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        tree.addListener(new Registration(this, listener, false));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        // Firebase removes the listener from this query only; here it is dropped from every query
        // it was added to, and a pending single-value read still fires.
        tree.removeListener(listener);
    }

    // ---- evaluation

    private boolean isQuery() {
        return order != Order.KEY_DEFAULT || hasStart || hasEnd || hasEqual || limitFirst >= 0 || limitLast >= 0;
    }

    DataSnapshot snapshot() {
        String key = path.length == 0 ? null : path[path.length - 1];
        Object value = tree.get(path);
        if (!(value instanceof Map)) return new DataSnapshot(key, isQuery() ? null : value);
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) value).entrySet());
        final Comparator<Map.Entry<String, Object>> cmp = (a, b) -> {
            int c = compareValues(sortValue(a), sortValue(b));
            return c != 0 ? c : compareKeys(a.getKey(), b.getKey());
        };
        entries.sort(cmp);
        List<Map.Entry<String, Object>> kept = new ArrayList<>();
        for (Map.Entry<String, Object> e : entries) {
            Object v = sortValue(e);
            if (hasEqual && compareBound(v, e.getKey(), equal) != 0) continue;
            if (hasStart && compareBound(v, e.getKey(), start) < 0) continue;
            if (hasEnd && compareBound(v, e.getKey(), end) > 0) continue;
            kept.add(e);
        }
        if (limitFirst >= 0 && kept.size() > limitFirst) kept = kept.subList(0, limitFirst);
        if (limitLast >= 0 && kept.size() > limitLast) kept = kept.subList(kept.size() - limitLast, kept.size());
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : kept) out.put(e.getKey(), e.getValue());
        return new DataSnapshot(key, out.isEmpty() ? null : out);
    }

    private Object sortValue(Map.Entry<String, Object> e) {
        switch (order) {
            case VALUE: return e.getValue();
            case CHILD: {
                Object node = e.getValue();
                for (String part : MemoryTree.split(orderChild)) {
                    if (!(node instanceof Map)) return null;
                    node = ((Map) node).get(part);
                }
                return node;
            }
            default: return null;
        }
    }

    /** A bound is compared with the key under key order, else with the ordered value. */
    private int compareBound(Object value, String key, Object bound) {
        // Firebase requires a string bound under orderByKey; here a number is compared as its
        // text, so startAt(5) keeps keys from 5 on in key order.
        if (order == Order.KEY || order == Order.KEY_DEFAULT) return compareKeys(key, String.valueOf(bound));
        return compareValues(value, bound);
    }

    /** null, false, true, numbers, strings, then objects. */
    static int rank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return (Boolean) v ? 2 : 1;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** Keys that are 32-bit integers come first, in numeric order, then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = intKey(a), ib = intKey(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    }

    private static Integer intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    static final class Registration {
        final Query query;
        final ValueEventListener listener;
        final boolean single;

        Registration(Query query, ValueEventListener listener, boolean single) {
            this.query = query;
            this.listener = listener;
            this.single = single;
        }
    }
}
