/*
 * Stand-in for Firebase Realtime Database's DatabaseReference (see FirebaseDatabase): a path in
 * the in-memory tree.
 */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A new child with a unique key that sorts after the ones pushed before it. */
    public DatabaseReference push() {
        return child(database.nextPushId());
    }

    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    /** Stores the value (an object is stored by its fields), null removes it; listeners are told. */
    public void setValue(Object value) {
        database.set(path, value == null ? null : database.gson.toJsonTree(value));
    }
}
