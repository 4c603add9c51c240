/*
 * Shows a retry screen for a lost connection. Each tap on the retry button runs an InternetCheck,
 * then either restarts the app flow at SplashActivity or shows a toast and stays on this screen.
 */
package in.lorvoto;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class InternetConnection extends AppCompatActivity {
    private static final String TAG = "InternetConnection";
    private Button mRetryBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_connection);

        mRetryBtn = findViewById(R.id.connectionRetryBtn);
        mRetryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // InternetCheck hands its result to accept, and accept returns the same value it
                // received.
                new InternetCheck(new InternetCheck.Consumer() {
                    @Override
                    public Boolean accept(Boolean internet) {
                        if (internet) {
                            Log.d(TAG, "accept: connected");
                            // finish() after starting SplashActivity removes this screen, so Back
                            // from the splash flow does not return here. On a failed check, the
                            // user can tap retry again as often as needed.
                            Intent internetIntent = new Intent(InternetConnection.this, SplashActivity.class);
                            startActivity(internetIntent);
                            finish();
                        } else {
                            Log.d(TAG, "accept: not connected");
                            Toast.makeText(InternetConnection.this, "Not Connected Yet", Toast.LENGTH_SHORT).show();
                        }
                        return internet;
                    }
                });
            }
        });
    }
}
