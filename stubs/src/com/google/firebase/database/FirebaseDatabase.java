// Stand-in for Firebase Realtime Database's FirebaseDatabase, written for this app: keeps the
// written tree in the app process (no network, no persistence) and calls value listeners at
// once and after each write that touches their path. An object is stored as the Map of its
// public getters' values.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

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
        // Every value goes through toTree, so a String, number or Map is stored as its getters'
        // Map; Firebase stores these as they are.
        Object tree = toTree(value);
        List<ValueEventListener> calls = new ArrayList<>();
        synchronized (this) {
            root = put(root, split(path), 0, tree);
            for (Object[] entry : listeners) {
                // Only listeners at or above the written path hear the write; Firebase also tells
                // those below it.
                if (isWithin(path, (String) entry[0]))
                    calls.add((ValueEventListener) entry[1]);
            }
        }
        for (ValueEventListener listener : calls)
            listener.onDataChange(new DataSnapshot());
    }

    void listen(String path, ValueEventListener listener) {
        synchronized (this) {
            listeners.add(new Object[]{path, listener});
        }
        listener.onDataChange(new DataSnapshot());
    }

    /** Splits a path on "/", dropping empty segments, so "" and "a//b/" collapse. */
    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        for (String s : path.split("/"))
            if (!s.isEmpty())
                segments.add(s);
        return segments;
    }

    private static boolean isWithin(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }

    /** Stores value under the segments below node. */
    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> segments, int i, Object value) {
        if (i == segments.size())
            return value;
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<String, Object>();
        String key = segments.get(i);
        map.put(key, put(map.get(key), segments, i + 1, value));
        return map;
    }

    /** An app object as the Map of its getters' values, null ones left out. */
    private static Object toTree(Object value) {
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
            if (property != null)
                map.put(name, property);
        }
        return map;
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
        else if (n.startsWith("is") && n.length() > 2 && m.getReturnType() == boolean.class)
            rest = n.substring(2);
        else
            return null;
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }
}
