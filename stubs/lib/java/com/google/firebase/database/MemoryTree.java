// Stand-in for the Firebase Realtime Database backend (com.google.firebase:firebase-database is not served):
// the whole database as one in-memory JSON tree, with the value listeners that watch its paths.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MemoryTree {
    /** Root node: nested LinkedHashMaps whose leaves are Long, Double, Boolean or String. */
    private Map<String, Object> root = new LinkedHashMap<>();
    private final List<Query.Registration> listeners = new ArrayList<>();

    static String[] split(String path) {
        List<String> parts = new ArrayList<>();
        for (String p : path.split("/"))
            if (!p.isEmpty()) parts.add(p);
        return parts.toArray(new String[0]);
    }

    static String join(String[] parts) {
        return String.join("/", parts);
    }

    synchronized Object get(String[] path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map) node).get(key);
        }
        return copy(node);
    }

    /** Writes a value (null removes it), prunes emptied parents and tells the listeners. */
    void set(String[] path, Object value) {
        Object likesBefore = path.length > 0 && path[0].equals("post-likes") ? get(new String[] {"post-likes"}) : null;
        synchronized (this) {
            Object normalized = normalize(value);
            if (path.length == 0) {
                // Unlike Firebase, which can hold a single primitive at the root, a non-map value
                // written to the root leaves the root empty.
                root = normalized instanceof Map ? (Map<String, Object>) normalized : new LinkedHashMap<>();
            } else {
                List<Map<String, Object>> chain = new ArrayList<>();
                Map<String, Object> node = root;
                for (int i = 0; i < path.length - 1; i++) {
                    chain.add(node);
                    Object next = node.get(path[i]);
                    if (!(next instanceof Map)) {
                        if (normalized == null) { node = null; break; }
                        next = new LinkedHashMap<String, Object>();
                        node.put(path[i], next);
                    }
                    node = (Map<String, Object>) next;
                }
                if (node != null) {
                    if (normalized == null) node.remove(path[path.length - 1]);
                    else node.put(path[path.length - 1], normalized);
                    // a node without children does not exist in the database
                    for (int i = chain.size() - 1; i >= 0 && node.isEmpty(); i--) {
                        chain.get(i).remove(path[i]);
                        node = chain.get(i);
                    }
                }
            }
        }
        // Every listener whose path overlaps is woken on each write, even when its data is
        // unchanged, unlike Firebase, which raises value events only on change; each gets the
        // value current when its posted task runs.
        notifyChanged(path);
        FollowFanOut.written(this, path, likesBefore);
    }

    void addListener(Query.Registration registration) {
        if (!registration.single) {
            synchronized (this) {
                listeners.add(registration);
            }
        }
        deliver(registration);
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.removeIf(r -> r.listener == listener);
    }

    /** Every listener on the written path, on one of its parents or below it sees the new value. */
    private void notifyChanged(String[] path) {
        String changed = join(path);
        List<Query.Registration> hit = new ArrayList<>();
        synchronized (this) {
            for (Query.Registration r : listeners) {
                String watched = join(r.query.path);
                if (watched.isEmpty() || changed.isEmpty() || changed.equals(watched)
                        || changed.startsWith(watched + "/") || watched.startsWith(changed + "/"))
                    hit.add(r);
            }
        }
        for (Query.Registration r : hit) deliver(r);
    }

    /** Like the real client, events arrive on the main thread (directly when there is no main looper). */
    static void post(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main == null) runnable.run();
        else new Handler(main).post(runnable);
    }

    private void deliver(final Query.Registration r) {
        post(new Runnable() {
            @Override
            public void run() {
                synchronized (MemoryTree.this) {
                    if (!r.single && !listeners.contains(r)) return;
                }
                r.listener.onDataChange(r.query.snapshot());
            }
        });
    }

    /** Database values: Map for nodes, Long for whole numbers, Double, Boolean, String; objects go by their getters. */
    static Object normalize(Object value) {
        // Firebase throws for arrays, non-string map keys and classes with no readable properties;
        // here keys become strings and the others store nothing, so writing them removes the
        // value. @Exclude and @PropertyName are not read.
        if (value == null) return null;
        if (value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Character) return value.toString();
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float) {
                double d = ((Number) value).doubleValue();
                if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return (long) d;
                return d;
            }
            return ((Number) value).longValue();
        }
        if (value instanceof Enum) return ((Enum) value).name();
        Map<String, Object> out = new LinkedHashMap<>();
        if (value instanceof Map) {
            for (Map.Entry e : ((Map<?, ?>) value).entrySet()) {
                Object v = normalize(e.getValue());
                if (v != null) out.put(String.valueOf(e.getKey()), v);
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection) value) {
                Object v = normalize(item);
                if (v != null) out.put(String.valueOf(i), v);
                i++;
            }
        } else {
            for (Method m : value.getClass().getMethods()) {
                if (m.getDeclaringClass() == Object.class || m.getParameterCount() != 0
                        || Modifier.isStatic(m.getModifiers())) continue;
                String name = m.getName();
                String prop;
                if (name.startsWith("get") && name.length() > 3) prop = name.substring(3);
                else if (name.startsWith("is") && name.length() > 2
                        && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) prop = name.substring(2);
                else continue;
                if (name.equals("getClass")) continue;
                prop = Character.toLowerCase(prop.charAt(0)) + prop.substring(1);
                try {
                    Object v = normalize(m.invoke(value));
                    if (v != null) out.put(prop, v);
                } catch (ReflectiveOperationException e) {
                    throw new DatabaseException("Failed to read property " + prop + " of " + value.getClass().getName(), e);
                }
            }
            for (Field f : value.getClass().getFields()) {
                if (Modifier.isStatic(f.getModifiers()) || out.containsKey(f.getName())) continue;
                try {
                    Object v = normalize(f.get(value));
                    if (v != null) out.put(f.getName(), v);
                } catch (IllegalAccessException e) {
                    throw new DatabaseException("Failed to read field " + f.getName(), e);
                }
            }
        }
        return out.isEmpty() ? null : out;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet())
            out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Reads a stored value as the class asked for, converting numbers as the real client does. */
    static <T> T convert(Object value, Class<T> type) {
        if (value == null) return null;
        if (type == Object.class || type.isInstance(value)) return (T) value;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == Integer.class || type == int.class) return (T) Integer.valueOf(n.intValue());
            if (type == Long.class || type == long.class) return (T) Long.valueOf(n.longValue());
            if (type == Double.class || type == double.class) return (T) Double.valueOf(n.doubleValue());
            if (type == Float.class || type == float.class) return (T) Float.valueOf(n.floatValue());
            if (type == Short.class || type == short.class) return (T) Short.valueOf(n.shortValue());
        }
        // Firebase throws when a non-string is read as String; here any value is turned into its
        // text.
        if (type == String.class) return (T) String.valueOf(value);
        throw new DatabaseException("Failed to convert value of type " + value.getClass().getName() + " to " + type.getName());
    }
}
