// Stand-in for the Firebase Realtime Database and its server, which no reachable registry serves:
// one tree of nodes in memory, per process. A node is a map of its children or a String, Double,
// Long or Boolean leaf. The system property firebase.json may name a database export to start
// from, and firebase.refused one path whose reads the server refuses, as its security rules would.
// Listeners hear of every write at, above or below their path, on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private Object root;
    private final List<Map.Entry<Query, ValueEventListener>> listeners = new ArrayList<>();
    private long lastPushTime;

    public static FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            String file = System.getProperty("firebase.json");
            if (file != null) {
                try {
                    instance.root = toNode(new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8)));
                } catch (IOException | JSONException e) {
                    throw new IllegalArgumentException("Can't read database file " + file, e);
                }
            }
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new ArrayList<String>());
    }

    // Keys sort in push order, even for pushes within one millisecond
    String pushKey() {
        lastPushTime = Math.max(System.currentTimeMillis(), lastPushTime + 1);
        return String.format(Locale.US, "-%015d", lastPushTime);
    }

    void listen(Query query, ValueEventListener listener) {
        // The server drops a listener whose read it refuses
        if (!refused(query.path)) {
            listeners.add(new AbstractMap.SimpleEntry<>(query, listener));
        }
        deliver(query, listener);
    }

    void unlisten(List<String> path, ValueEventListener listener) {
        for (Iterator<Map.Entry<Query, ValueEventListener>> it = listeners.iterator(); it.hasNext(); ) {
            Map.Entry<Query, ValueEventListener> entry = it.next();
            if (entry.getKey().path.equals(path) && entry.getValue() == listener) {
                it.remove();
            }
        }
    }

    void deliver(Query query, final ValueEventListener listener) {
        Object node = root;
        for (String name : query.path) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(name) : null;
        }
        String key = query.path.isEmpty() ? null : query.path.get(query.path.size() - 1);
        final DataSnapshot snapshot = new DataSnapshot(key, node, query.orderBy);
        final boolean refused = refused(query.path);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (refused) {
                    listener.onCancelled(new DatabaseError());
                } else {
                    listener.onDataChange(snapshot);
                }
            }
        });
    }

    // Also refuses the reads below that path
    private static boolean refused(List<String> path) {
        String refused = System.getProperty("firebase.refused");
        return refused != null && (TextUtils.join("/", path) + "/").startsWith(refused + "/");
    }

    void set(List<String> path, Object value) {
        root = put(root, path, 0, toNode(value));
        for (Map.Entry<Query, ValueEventListener> entry : new ArrayList<>(listeners)) {
            List<String> listened = entry.getKey().path;
            int common = Math.min(listened.size(), path.size());
            if (listened.subList(0, common).equals(path.subList(0, common))) {
                deliver(entry.getKey(), entry.getValue());
            }
        }
    }

    // Copies the nodes along the path, so snapshots already handed out keep their values
    private static Object put(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        Map<String, Object> children = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(children.get(path.get(depth)), path, depth + 1, value);
        if (child == null) {
            children.remove(path.get(depth));
        } else {
            children.put(path.get(depth), child);
        }
        return children.isEmpty() ? null : children;
    }

    private static Object toNode(Object value) {
        if (value instanceof JSONObject) {
            Map<String, Object> children = new TreeMap<>();
            JSONObject json = (JSONObject) value;
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                children.put(key, json.opt(key));
            }
            value = children;
        }
        if (value instanceof Map) {
            Map<String, Object> children = new TreeMap<>();
            for (Map.Entry<?, ?> child : ((Map<?, ?>) value).entrySet()) {
                Object node = toNode(child.getValue());
                if (node != null) {
                    children.put((String) child.getKey(), node);
                }
            }
            return children.isEmpty() ? null : children;
        }
        // The server hands back a whole number as a Long, e.g. 1.0 as 1
        if (value instanceof Integer || value instanceof Double && (Double) value % 1 == 0) {
            return ((Number) value).longValue();
        }
        return value == JSONObject.NULL ? null : value;
    }
}
