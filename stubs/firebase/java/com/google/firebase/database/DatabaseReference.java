// Stand-in for Firebase's DatabaseReference: one in-memory tree per JVM, one lock; a write tells
// only listeners on its direct parent, posting on the main looper.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private static final Object LOCK = new Object();
    private static final TreeMap<String, Object> ROOT = new TreeMap<>();
    private static final Map<String, List<ChildEventListener>> LISTENERS = new HashMap<>();
    private static long pushCount;
    private final String path; // "" is the root

    DatabaseReference(String path) {
        this.path = path;
    }

    /**
     * No key checks here; Firebase throws on '.', '#', '$', '[' or ']' in a path.
     */
    public DatabaseReference child(String pathString) {
        String p = path;
        for (String part : pathString.split("/")) {
            p = part.isEmpty() ? p : p.isEmpty() ? part : p + "/" + part;
        }
        return new DatabaseReference(p);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Keys are "-" plus a counter; Firebase makes them from the time and random characters.
     */
    public DatabaseReference push() {
        synchronized (LOCK) {
            return child("-" + (1000000000000000000L + ++pushCount));
        }
    }

    /**
     * The task is complete at once, unlike Firebase's, which waits for the server; null is stored
     * and reported, where Firebase deletes the child and fires onChildRemoved.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        String parent = path.substring(0, Math.max(0, path.lastIndexOf('/')));
        String key = getKey();
        synchronized (LOCK) {
            TreeMap<String, Object> node = (TreeMap<String, Object>) node(parent, true);
            boolean existed = node.put(key, value) != null;
            for (ChildEventListener l : listeners(parent)) {
                post(parent, l, !existed, new DataSnapshot(key, value), node.lowerKey(key));
            }
        }
        return Tasks.forResult(null);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (LOCK) {
            listeners(path).add(listener);
            Object node = node(path, false);
            String previous = null;
            if (node instanceof Map) {
                for (Map.Entry<?, ?> e : new TreeMap<Object, Object>((Map<?, ?>) node).entrySet()) {
                    String key = String.valueOf(e.getKey());
                    post(path, listener, true, new DataSnapshot(key, e.getValue()), previous);
                    previous = key;
                }
            }
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (LOCK) {
            listeners(path).remove(listener);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object node(String at, boolean create) {
        Object node = ROOT;
        for (String part : at.isEmpty() ? new String[0] : at.split("/")) {
            Object next = node instanceof Map ? ((Map<String, Object>) node).get(part) : null;
            if (create && !(next instanceof TreeMap)) {
                next = next instanceof Map ? new TreeMap<>((Map<String, Object>) next) : new TreeMap<>();
                ((Map<String, Object>) node).put(part, next);
            }
            node = next;
        }
        return node;
    }

    private static List<ChildEventListener> listeners(String at) {
        List<ChildEventListener> list = LISTENERS.get(at);
        if (list == null) {
            list = new ArrayList<>();
            LISTENERS.put(at, list);
        }
        return list;
    }

    private static void post(final String at, final ChildEventListener l, final boolean added,
                             final DataSnapshot snapshot, final String previous) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (LOCK) {
                    if (!listeners(at).contains(l)) {
                        return;
                    }
                }
                if (added) {
                    l.onChildAdded(snapshot, previous);
                } else {
                    l.onChildChanged(snapshot, previous);
                }
            }
        });
    }
}
