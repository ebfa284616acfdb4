// Stand-in for Firebase Realtime Database's FirebaseDatabase, written for this app: keeps the
// written tree in the app process (no network, no persistence) and calls value listeners at
// once and after each write that touches their path. Objects are stored as trees: Maps built
// from a bean's public getters, Lists, and Strings, Numbers and Booleans as they are.
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static final int MAX_DEPTH = 32;

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Object[]> listeners = new ArrayList<>(); // {path, ValueEventListener}

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null)
            instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    void write(String path, Object value) {
        Object tree = toTree(value, 0);
        List<Object[]> calls = new ArrayList<>();
        synchronized (this) {
            root = put(root, split(path), 0, tree);
            for (Object[] entry : listeners) {
                String listened = (String) entry[0];
                if (isWithin(listened, path) || isWithin(path, listened))
                    calls.add(new Object[]{entry[1], snapshot(listened)});
            }
        }
        for (Object[] call : calls)
            ((ValueEventListener) call[0]).onDataChange((DataSnapshot) call[1]);
    }

    void listen(String path, ValueEventListener listener) {
        DataSnapshot now;
        synchronized (this) {
            listeners.add(new Object[]{path, listener});
            now = snapshot(path);
        }
        listener.onDataChange(now);
    }

    /** Splits a path on "/", dropping empty segments, so "" and "a//b/" collapse. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null)
            for (String s : path.split("/"))
                if (!s.isEmpty())
                    segments.add(s);
        return segments;
    }

    private static boolean isWithin(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    private DataSnapshot snapshot(String path) {
        Object node = root;
        String key = null;
        for (String segment : split(path)) {
            node = DataSnapshot.childOf(node, segment);
            key = segment;
        }
        return new DataSnapshot(key, copy(node));
    }

    /** Stores value under the segments below node; empty maps are dropped, as absent nodes. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> segments, int i, Object value) {
        if (i == segments.size())
            return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        String key = segments.get(i);
        Object child = put(map.get(key), segments, i + 1, value);
        if (child == null)
            map.remove(key);
        else
            map.put(key, child);
        return map.isEmpty() ? null : map;
    }

    private static Object copy(Object node) {
        if (node instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet())
                map.put((String) e.getKey(), copy(e.getValue()));
            return map;
        }
        if (node instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object o : (List<?>) node)
                list.add(copy(o));
            return list;
        }
        return node;
    }

    /** Converts an app object to the stored form. */
    private static Object toTree(Object value, int depth) {
        if (depth > MAX_DEPTH)
            throw new DatabaseException("Objeto aninhado demais para gravar.");
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Number)
            return value;
        if (value instanceof Character)
            return value.toString();
        if (value instanceof Enum)
            return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> map = new TreeMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(e.getValue(), depth + 1);
                if (child != null)
                    map.put(String.valueOf(e.getKey()), child);
            }
            return map.isEmpty() ? null : map;
        }
        if (value instanceof Collection || value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            if (value instanceof Collection) {
                for (Object o : (Collection<?>) value)
                    list.add(toTree(o, depth + 1));
            } else {
                for (int i = 0; i < Array.getLength(value); i++)
                    list.add(toTree(Array.get(value, i), depth + 1));
            }
            return list.isEmpty() ? null : list;
        }
        Map<String, Object> map = new TreeMap<>();
        for (Method m : value.getClass().getMethods()) {
            String name = propertyName(m);
            if (name == null)
                continue;
            Object property;
            try {
                property = m.invoke(value);
            } catch (Exception e) {
                throw new DatabaseException("Não foi possível ler " + m.getName() + ": " + e);
            }
            Object child = toTree(property, depth + 1);
            if (child != null)
                map.put(name, child);
        }
        return map.isEmpty() ? null : map;
    }

    /** "getIdGoogle" gives "idGoogle", "isAtivo" (boolean) gives "ativo"; null if not a getter. */
    private static String propertyName(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getReturnType() == void.class || m.getDeclaringClass() == Object.class)
            return null;
        String n = m.getName();
        String rest;
        if (n.startsWith("get") && n.length() > 3)
            rest = n.substring(3);
        else if (n.startsWith("is") && n.length() > 2
                && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class))
            rest = n.substring(2);
        else
            return null;
        if (rest.length() > 1 && Character.isUpperCase(rest.charAt(0)) && Character.isUpperCase(rest.charAt(1)))
            return rest;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }
}
