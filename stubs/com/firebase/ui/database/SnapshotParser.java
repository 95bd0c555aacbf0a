/*
 * Stand-in for FirebaseUI database's SnapshotParser (com.firebaseui:firebase-ui-database, not
 * served by the registry; see com.google.firebase.database.FirebaseDatabase).
 */
package com.firebase.ui.database;

import com.google.firebase.database.DataSnapshot;

public interface SnapshotParser<T> {
    T parseSnapshot(DataSnapshot snapshot);
}
