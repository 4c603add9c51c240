/*
 * Stand-in for Firebase phone authentication, a sign-in service that can't be had here. A number
 * that is "+" and 8 to 15 digits gets a new verification id and a random 6-digit code; a few
 * seconds later, as a phone's SMS retrieval would, the callbacks get a credential carrying that
 * code. Any other number fails as invalid. No SMS leaves the machine.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class PhoneAuthProvider {
    private static final long SMS_RETRIEVAL_DELAY_MS = 3000;
    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static boolean smsRetrieval = true;
    private final Map<String, String> sentCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /** Only a test calls this, to switch the SMS retrieval off and let the countdown run out. */
    public static void setSmsRetrieval(boolean on) {
        smsRetrieval = on;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * The timeout, unit and executor are ignored here. The library bounds SMS auto-retrieval by
     * the timeout and runs the callbacks on the executor.
     */
    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Executor executor,
                                  OnVerificationStateChangedCallbacks callbacks) {
        send(phoneNumber, callbacks);
    }

    public void verifyPhoneNumber(String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  OnVerificationStateChangedCallbacks callbacks, ForceResendingToken token) {
        // The token is ignored, so no resend is forced, and the activity does not scope the
        // callbacks as it does in the library.
        send(phoneNumber, callbacks);
    }

    synchronized boolean isSentCode(PhoneAuthCredential credential) {
        String sent = sentCodes.get(credential.verificationId);
        return sent != null && sent.equals(credential.getSmsCode());
    }

    private void send(String phoneNumber, final OnVerificationStateChangedCallbacks callbacks) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (phoneNumber == null || !phoneNumber.matches("\\+\\d{8,15}")) {
            mainHandler.post(() -> callbacks.onVerificationFailed(
                    new FirebaseAuthInvalidCredentialsException("Invalid phone number: " + phoneNumber)));
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        final String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        synchronized (this) {
            sentCodes.put(verificationId, code);
        }
        mainHandler.post(() -> callbacks.onCodeSent(verificationId, new ForceResendingToken()));
        if (smsRetrieval) {
            mainHandler.postDelayed(() -> callbacks.onVerificationCompleted(getCredential(verificationId, code)),
                    SMS_RETRIEVAL_DELAY_MS);
        }
    }

    public static class ForceResendingToken {
    }

    /**
     * This lacks the library's onCodeAutoRetrievalTimeOut, so nothing tells the app when retrieval
     * gives up.
     */
    public abstract static class OnVerificationStateChangedCallbacks {
        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);
    }
}
