/*
 * Launcher that sets no layout of its own. It waits for InternetCheck's answer on the main thread
 * and then replaces itself with either the no-connection screen or HomeActivity. When no Firebase
 * user exists, it signs in anonymously before opening HomeActivity.
 */
package in.lorvoto;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Launcher. Without a connection it opens InternetConnection; with one it makes sure a Firebase
 * user is signed in and opens HomeActivity.
 */
public class SplashActivity extends AppCompatActivity {
    private static final String TAG = "SplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new InternetCheck(new InternetCheck.Consumer() {
            @Override
            public Boolean accept(Boolean internet) {
                if (!internet) {
                    Log.d(TAG, "accept: not connected");
                    startActivity(new Intent(SplashActivity.this, InternetConnection.class));
                    // Finishing takes the splash off the back stack, so back does not return to
                    // it.
                    finish();
                } else if (FirebaseAuth.getInstance().getCurrentUser() == null) {
                    // onComplete runs on failure as well as success, so Home opens either way.
                    FirebaseAuth.getInstance().signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            openHome();
                        }
                    });
                } else {
                    openHome();
                }
                // InternetCheck ignores this return value.
                return internet;
            }
        });
    }

    /**
     * Both signed-in paths use this; finishing here keeps the splash out of the back stack.
     */
    private void openHome() {
        Log.d(TAG, "openHome: signed in");
        startActivity(new Intent(SplashActivity.this, HomeActivity.class));
        finish();
    }
}
