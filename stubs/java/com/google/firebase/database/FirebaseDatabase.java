/*
 * Replacement for the Firebase Realtime Database (its SDK and server are not served here): one
 * in-memory tree per process, of nested maps with the stored values at their leaves.
 */
package com.google.firebase.database;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();
    final Map<String, Object> root = new HashMap<>();
    /** Set by a test: every write fails, as it does when the security rules refuse it. */
    public boolean writesDenied;

    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, new String[0]);
    }
}
