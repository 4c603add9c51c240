/* Replacement for a Firebase Realtime Database reference: a path into FirebaseDatabase's tree. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String[] path;

    DatabaseReference(FirebaseDatabase database, String[] path) {
        this.database = database;
        this.path = path;
    }

    /** The reference at a path below this one; the path may hold several keys split by "/". */
    public DatabaseReference child(String pathString) {
        List<String> keys = new ArrayList<>(Arrays.asList(path));
        for (String key : pathString.split("/")) {
            if (!key.isEmpty()) {
                keys.add(key);
            }
        }
        return new DatabaseReference(database, keys.toArray(new String[0]));
    }

    /** Merges the entries into the node at this path, leaving its other children as they are. */
    @SuppressWarnings("unchecked")
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database) {
            if (database.writesDenied) {
                return Tasks.forException(new Exception("Permission denied"));
            }
            Map<String, Object> node = database.root;
            for (String key : path) {
                Object child = node.get(key);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    node.put(key, child);
                }
                node = (Map<String, Object>) child;
            }
            // Keys are stored as given. Unlike the library, a key with slashes is not split into a
            // deeper path, and a null value is stored rather than deleting that child.
            node.putAll(update);
        }
        return Tasks.forResult(null);
    }

    /** Hands the node as it is now to the listener, once, on the main thread. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        Object node;
        synchronized (database) {
            node = database.root;
            for (String key : path) {
                node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
            }
            node = DataSnapshot.copy(node);
        }
        final DataSnapshot snapshot = new DataSnapshot(node);
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }
}
