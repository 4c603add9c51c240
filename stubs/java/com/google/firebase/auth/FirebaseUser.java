/* Stand-in for Firebase Authentication's signed-in user (the SDK is not served here). */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {
    private final String uid;

    FirebaseUser(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** Succeeds only when the credential carries the code sent for its verification id. */
    public Task<Void> updatePhoneNumber(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.getInstance().isSentCode(credential)) {
            // Resolves at once here, with no server round trip as in the library.
            return Tasks.forResult(null);
        }
        return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The SMS code is not the one sent"));
    }
}
