/*
 * Stand-in for Firebase Authentication, a sign-in service that can't be had here: one instance per
 * process, with no user until signInAnonymously() creates one with a fresh uid.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth instance = new FirebaseAuth();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        // This replaces any signed-in user at once, whereas the library hands back an existing
        // anonymous user.
        currentUser = new FirebaseUser(UUID.randomUUID().toString());
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }

    public void signOut() {
        currentUser = null;
    }
}
