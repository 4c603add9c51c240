/*
 * Verifies a phone number for the signed-in Firebase user with an SMS one-time code. onCreate
 * reads the country code and number from the launching intent, shows them, starts a verification
 * request and starts a 60-second countdown. When the countdown ends, the resend button appears;
 * pressing it sends a new request with the saved resend token and restarts the countdown. The
 * shared callbacks object saves the verification id and resend token when a code is sent. On
 * automatic completion it passes a credential to signInWithCredentials, which links the number and
 * records it before opening the profile screen.
 */
package in.lorvoto;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.skyfishjy.library.RippleBackground;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Expects the "countryCode" and "phoneNumber" extras, with the code already carrying its "+",
 * because the two are joined directly to form the number sent to Firebase.
 */
public class OtpVerificationActivity extends AppCompatActivity {
    private static final String TAG = "OtpVerificationActivity";
    private ImageView mBackBtn;
    private TextView mPhoneNumberText;
    private Button mResendCodeBtn;
    private String countryCode, phoneNumberWithoutCode;
    private FirebaseAuth mAuth;
    private DatabaseReference mDatabase;
    private DatabaseReference mUserDatabase;
    /**
     * Holds whichever countdown is current; the resend handler replaces the reference, and
     * onDestroy cancels only the timer held here.
     */
    CountDownTimer mloginCountDownTimer = null;

    /**
     * Set by onCodeSent and null until then; resendVerificationCode passes it through exactly as
     * held.
     */
    private PhoneAuthProvider.ForceResendingToken mloginResendToken;
    /**
     * Also set by onCodeSent; verifyCode pairs it with an SMS code to rebuild a credential.
     */
    private String mloginVerificationId;
    private String sendedCode;
    private TextView mClockTime;
    private String mFinalOtptext;
    /**
     * Rewritten on every tick of either countdown; only seconds reaches the screen.
     */
    private long millisRemaining, minutes,seconds;
    private LinearLayout mClockWaitLinearLayout,mPhoneNumberLayout;
    /**
     * Incremented on every tick and finish, and reset to 0 when a resend starts a new countdown.
     */
    int tickCount = 0;
    private TextView mTextVerifying;
    private TextView mTopWaitText;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the ViewPump interceptor installed in onCreate can apply the
        // default Calligraphy font to views inflated by this activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
    /**
     * One callbacks object serves both sendOtp and resendVerificationCode, so each request writes
     * its id and token into the same fields.
     */
    private PhoneAuthProvider.OnVerificationStateChangedCallbacks mCallbacks = new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {

        @Override
        public void onCodeSent(@NonNull String s, @NonNull PhoneAuthProvider.ForceResendingToken forceResendingToken) {
            super.onCodeSent(s, forceResendingToken);
            // A later resend overwrites both values, so verifyCode always uses the id from the
            // most recent code sent.
            mloginVerificationId = s;
            mloginResendToken = forceResendingToken;

        }

        @Override
        public void onVerificationCompleted(PhoneAuthCredential phoneAuthCredential) {
            // getSmsCode is null when Firebase verified the number without receiving an SMS, so
            // the credential is then used as given instead of being rebuilt from a code.
            sendedCode = phoneAuthCredential.getSmsCode();
            if (sendedCode != null) {
                verifyCode(sendedCode);
            } else
                signInWithCredentials(phoneAuthCredential);

        }

        @Override
        public void onVerificationFailed(FirebaseException e) {

            // An invalid number, a quota limit and any other failure each show a message.
            if (e instanceof FirebaseAuthInvalidCredentialsException) {
                Toast.makeText(OtpVerificationActivity.this, "Invalid phone number", Toast.LENGTH_SHORT).show();
            } else if (e instanceof FirebaseTooManyRequestsException) {
                Toast.makeText(OtpVerificationActivity.this, "Too many requests, try again later", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(OtpVerificationActivity.this, "Verification failed", Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Installed before setContentView so the layout inflated next already gets the default
        // font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/GoogleSans.ttf")    //Making it my default font
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        setContentView(R.layout.activity_otp_verification);

        // FLAG_LAYOUT_NO_LIMITS lets the window draw under the status and navigation bars; it is
        // only set on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        final RippleBackground rippleBackground=findViewById(R.id.content);

        countryCode = getIntent().getStringExtra("countryCode");
        phoneNumberWithoutCode = getIntent().getStringExtra("phoneNumber");

        mBackBtn = findViewById(R.id.otpVerifyBackBtn);
        mPhoneNumberText = findViewById(R.id.otpPhoneNumberTextView);
        mResendCodeBtn = findViewById(R.id.otpResendBtn);
        mClockTime = findViewById(R.id.enterCodeClockTime);
        mTextVerifying=findViewById(R.id.textVerifying);
        mTopWaitText=findViewById(R.id.topWaitText);

        mAuth = FirebaseAuth.getInstance();
        mUserDatabase = FirebaseDatabase.getInstance().getReference().child("Users");
        mDatabase = FirebaseDatabase.getInstance().getReference();

        mClockWaitLinearLayout = findViewById(R.id.enterCodeWaitingLayout);

        mResendCodeBtn.setVisibility(View.INVISIBLE);
        mPhoneNumberText.setText(countryCode + " " + phoneNumberWithoutCode);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request starts before the countdown; its own 60-second auto-retrieval timeout runs
        // separately from the on-screen timer.
        sendOtp(countryCode + phoneNumberWithoutCode);

        // code to run for waiting for a minute

        mloginCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long l) {
                // Called on every tick, not once, so the ripple is restarted every second while
                // the countdown runs.
                rippleBackground.startRippleAnimation();

                millisRemaining = l;
                mPhoneNumberText.setVisibility(View.VISIBLE);
                mTextVerifying.setVisibility(View.VISIBLE);

                tickCount++;
                // Only the seconds remainder is shown. For example, l = 45300 gives 45, then 45 %
                // 60 = 45, shown as "45 seconds"; l = 60000 would give 60 % 60 = 0 and show "00
                // seconds".
                seconds = (l / 1000);
                minutes = seconds / 60;
                seconds = seconds % 60;

                mClockTime.setText(String.format("%02d", seconds) + " seconds");
            }

            @Override
            public void onFinish() {
                // At the end, the waiting row, number and "verifying" text are hidden, the resend
                // button is shown, and the two headline texts become "Unable to" and "Verify".
                tickCount++;
                mClockWaitLinearLayout.setVisibility(View.GONE);
                mResendCodeBtn.setVisibility(View.VISIBLE);

                mPhoneNumberText.setVisibility(View.GONE);
                mTextVerifying.setVisibility(View.GONE);

                mTopWaitText.setText("Unable to");
                mClockTime.setText("Verify");

            }
        }.start();

        //send resend code
        mResendCodeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Uses the token from the latest onCodeSent so Firebase sends a new SMS for the
                // same number.
                resendVerificationCode(
                        countryCode + phoneNumberWithoutCode, mloginResendToken);

                tickCount = 0;

                // Unlike the first countdown, this one's onTick also hides the resend button and
                // restores the waiting row and the "Wait for" text that onFinish had changed.
                mloginCountDownTimer = new CountDownTimer(60000, 1000) {
                    @Override
                    public void onTick(long l) {
                        millisRemaining = l;
                        mResendCodeBtn.setVisibility(View.GONE);
                        mClockWaitLinearLayout.setVisibility(View.VISIBLE);
                        mPhoneNumberText.setVisibility(View.VISIBLE);
                        mTextVerifying.setVisibility(View.VISIBLE);

                        tickCount++;
                        seconds = (l / 1000);
                        minutes = seconds / 60;
                        seconds = seconds % 60;
                        mClockTime.setText(String.format("%02d", seconds) + " seconds");
                        mTopWaitText.setText("Wait for");

                    }

                    @Override
                    public void onFinish() {
                        tickCount++;
                        mClockWaitLinearLayout.setVisibility(View.GONE);
                        mResendCodeBtn.setVisibility(View.VISIBLE);

                        mPhoneNumberText.setVisibility(View.GONE);
                        mTextVerifying.setVisibility(View.GONE);

                        mTopWaitText.setText("Unable to");
                        mClockTime.setText("Verify");
                    }
                }.start();


            }
        });


    }

    /**
     * The parameter shadows the field of the same name; the credential combines it with the id
     * saved by onCodeSent.
     */
    private void verifyCode(String sendedCode) {
        PhoneAuthCredential phoneAuthCredential = PhoneAuthProvider.getCredential(mloginVerificationId, sendedCode);
        signInWithCredentials(phoneAuthCredential);
    }

    /**
     * Links the credential's number to the current user, then writes the same map to Users/<uid>,
     * then to VerifiedUsers/<uid>, then to local preferences. Each step runs only if the previous
     * one succeeded, so a number Firebase rejects is never recorded. A failed step shows
     * "Verification failed".
     */
    private void signInWithCredentials(PhoneAuthCredential phoneAuthCredential) {
        // updating phone number and country code
        Map userPhoneMap = new HashMap();
        // The same map is written unchanged under both Users and VerifiedUsers. Here "verified" is
        // the string "true", while the preferences store a boolean.
        userPhoneMap.put("phoneNumber", phoneNumberWithoutCode);
        userPhoneMap.put("countryCode", countryCode);
        userPhoneMap.put("verified", "true");

        // the credential is checked by Firebase before the number is stored as verified
        mAuth.getCurrentUser().updatePhoneNumber(phoneAuthCredential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> authTask) {
                if (!authTask.isSuccessful()) {
                    Toast.makeText(OtpVerificationActivity.this, "Verification failed", Toast.LENGTH_SHORT).show();
                    return;
                }
                mUserDatabase.child(mAuth.getCurrentUser().getUid()).updateChildren(userPhoneMap).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mDatabase.child("VerifiedUsers").child(mAuth.getCurrentUser().getUid()).updateChildren(userPhoneMap).addOnCompleteListener(new OnCompleteListener() {
                                @Override
                                public void onComplete(@NonNull Task task) {
                                    if (task.isSuccessful()) {

                                        // These keys are the ones ProflieActivity reads in
                                        // onCreate; verified true with count "1" makes that screen
                                        // hide its verify button and show the verified icon.
                                        SharedPreferences.Editor editorPhone = getSharedPreferences("phone_veri_prefs", MODE_PRIVATE).edit();
                                        editorPhone.putString("countrycode", countryCode);
                                        editorPhone.putString("phone", phoneNumberWithoutCode);
                                        editorPhone.putBoolean("verified", true);
                                        editorPhone.putString("count", "1");
                                        editorPhone.apply();

                                        Toast.makeText(OtpVerificationActivity.this,"Updated",Toast.LENGTH_SHORT).show();
                                        Intent intent=new Intent(OtpVerificationActivity.this,ProflieActivity.class);
                                        // With the default launch mode, CLEAR_TOP removes any
                                        // activities above an existing profile screen and
                                        // recreates it, so its onCreate reads the new preferences.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                        finish();
                                    } else {
                                        Toast.makeText(OtpVerificationActivity.this, "Verification failed", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(OtpVerificationActivity.this, "Verification failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown would otherwise go on updating this finished screen until its minute ends.
        mloginCountDownTimer.cancel();
    }

    /**
     * Binds the callbacks to this activity. The token asks Firebase to send a fresh SMS rather
     * than treating this as a repeat of the earlier request.
     */
    private void resendVerificationCode(String phoneNumber, PhoneAuthProvider.ForceResendingToken forceResendingToken) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber, 60L, TimeUnit.SECONDS, this, mCallbacks, forceResendingToken);
    }


    /**
     * Runs the callbacks on the main-thread executor instead of binding them to the activity; the
     * 60-second value is the auto-retrieval timeout.
     */
    private void sendOtp(String phoneNumber) {
        PhoneAuthProvider.getInstance().verifyPhoneNumber(
                phoneNumber, 60L, TimeUnit.SECONDS, TaskExecutors.MAIN_THREAD, mCallbacks);

    }

}
