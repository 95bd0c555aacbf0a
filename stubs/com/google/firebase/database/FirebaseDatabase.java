/*
 * Stand-in for Firebase Realtime Database (com.google.firebase:firebase-database, not served by
 * the registry): one JSON tree kept in memory for the whole process, shared by the app and by
 * whoever else writes into it (the driver's app, in tests). Only the members the app calls.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    final Gson gson = new Gson();
    final JsonObject root = new JsonObject();
    final List<Registration> registrations = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private long lastPushId;

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Push keys grow with time, so children listed by key come in the order they were pushed. */
    synchronized String nextPushId() {
        lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
        return String.format("-%019d", lastPushId);
    }

    JsonElement get(String path) {
        JsonElement node = root;
        for (String key : segments(path)) {
            if (!(node instanceof JsonObject)) {
                return null;
            }
            node = ((JsonObject) node).get(key);
        }
        return node;
    }

    void set(String path, JsonElement value) {
        String[] keys = segments(path);
        JsonObject parent = root;
        for (int i = 0; i < keys.length - 1; i++) {
            JsonElement child = parent.get(keys[i]);
            if (!(child instanceof JsonObject)) {
                child = new JsonObject();
                parent.add(keys[i], child);
            }
            parent = (JsonObject) child;
        }
        // A write to the root path changes nothing here and tells no listener, whereas Firebase's
        // setValue on the root reference replaces the whole tree.
        if (keys.length == 0) {
            return;
        }
        if (value == null || value.isJsonNull()) {
            // Parents emptied by a removal stay as empty objects here, so a listener on one is
            // handed an empty map rather than the null Firebase gives for a node without children.
            parent.remove(keys[keys.length - 1]);
        } else {
            parent.add(keys[keys.length - 1], value);
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.startsWith(path + "/") || (path + "/").startsWith(registration.path + "/")
                    || registration.path.equals(path) || registration.path.isEmpty()) {
                deliver(registration);
            }
        }
    }

    void addListener(String path, ValueEventListener listener) {
        Registration registration = new Registration(path, listener);
        registrations.add(registration);
        deliver(registration);
    }

    void removeListener(String path, ValueEventListener listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.path.equals(path) && registration.listener == listener) {
                registrations.remove(registration);
            }
        }
    }

    /** Like the real service: on the main thread, later, and only when the listened value changed. */
    private void deliver(final Registration registration) {
        JsonElement value = get(registration.path);
        final JsonElement copy = value == null ? null : value.deepCopy();
        if (registration.delivered && (copy == null ? registration.last == null : copy.equals(registration.last))) {
            return;
        }
        registration.delivered = true;
        registration.last = copy;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (registrations.contains(registration)) {
                    registration.listener.onDataChange(new DataSnapshot(gson, key(registration.path), copy));
                }
            }
        });
    }

    static String key(String path) {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    static final class Registration {
        final String path;
        final ValueEventListener listener;
        boolean delivered;
        JsonElement last;

        Registration(String path, ValueEventListener listener) {
            this.path = path;
            this.listener = listener;
        }
    }
}
