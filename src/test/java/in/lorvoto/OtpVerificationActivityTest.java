/*
 * Exercises OtpVerificationActivity with Firebase Auth and Realtime Database: automatic code
 * retrieval, a refused database write, a rejected credential, an invalid number, and the countdown
 * with resend. Tests advance the main looper's clock to trigger the timed steps, then read back
 * the database and phone_veri_prefs.
 */
package in.lorvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;

public class OtpVerificationActivityTest extends AppTest {

    @Before
    public void signIn() {
        // A signed-in user supplies the uid under which the activity writes, and the tests read
        // that uid back.
        FirebaseAuth.getInstance().signInAnonymously();
    }

    private OtpVerificationActivity startOtp(String countryCode, String phoneNumber) {
        Intent intent = new Intent(app(), OtpVerificationActivity.class)
                .putExtra("countryCode", countryCode).putExtra("phoneNumber", phoneNumber);
        // The extras ride on the launching intent, so the activity has them during setup.
        return Robolectric.buildActivity(OtpVerificationActivity.class, intent).setup().get();
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(OtpVerificationActivity otp, int id) {
        return ((TextView) otp.findViewById(id)).getText().toString();
    }

    /**
     * Reads one value synchronously, because the single-value listener fires when the main looper
     * idles; the result is null if nothing is stored or the read is cancelled.
     */
    private static Object read(String path) {
        Object[] value = new Object[1];
        FirebaseDatabase.getInstance().getReference().child(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return value[0];
    }

    @Test
    public void retrievedCodeVerifiesAndStoresTheNumber() throws Exception {
        OtpVerificationActivity otp = startOtp("+91", "9876543210");
        assertEquals("+91 9876543210", text(otp, R.id.otpPhoneNumberTextView));
        assertTrue(text(otp, R.id.enterCodeClockTime).matches("\\d\\d seconds"));
        // Three simulated seconds let the retrieved code arrive and verification finish, ending
        // with the Updated toast.
        idleFor(3);
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));

        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        for (String path : new String[]{"Users/", "VerifiedUsers/"}) {
            // TreeMap sorts the keys, so toString does not depend on map order; both paths must
            // hold the same record.
            assertEquals("{countryCode=+91, phoneNumber=9876543210, verified=true}", new TreeMap<>((Map<?, ?>) read(path + uid)).toString());
        }
        // The local prefs mirror the record, with a count of 1.
        assertEquals("{count=1, countrycode=+91, phone=9876543210, verified=true}",
                new TreeMap<>(app().getSharedPreferences("phone_veri_prefs", 0).getAll()).toString());
        Intent profile = nextStarted();
        assertEquals(ProflieActivity.class.getName(), profile.getComponent().getClassName());
        // Only CLEAR_TOP is set, and the OTP screen finishes behind it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, profile.getFlags());
        assertTrue(otp.isFinishing());
    }

    @Test
    public void wrongCodeRefusedWriteAndInvalidNumberAreRejected() throws Exception {
        // With writes refused, verification reports failure and the screen stays open.
        FirebaseDatabase.getInstance().writesDenied = true;
        OtpVerificationActivity refused = startOtp("+91", "9876543210");
        idleFor(3);
        waitFor(() -> "Verification failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        FirebaseDatabase.getInstance().writesDenied = false;
        // Clears the toast so the next waitFor cannot match the earlier failure.
        ShadowToast.reset();

        // With retrieval off, no code arrives on its own, so the test feeds a credential straight
        // to the private mCallbacks field.
        PhoneAuthProvider.setSmsRetrieval(false);
        OtpVerificationActivity otp = startOtp("+91", "9876543210");
        shadowOf(Looper.getMainLooper()).idle();
        Field callbacks = OtpVerificationActivity.class.getDeclaredField("mCallbacks");
        callbacks.setAccessible(true);
        ((PhoneAuthProvider.OnVerificationStateChangedCallbacks) callbacks.get(otp))
                .onVerificationCompleted(PhoneAuthProvider.getCredential("any", "000000x"));
        waitFor(() -> "Verification failed".equals(ShadowToast.getTextOfLatestToast()));
        // A failed credential stores nothing in phone_veri_prefs.
        assertTrue(app().getSharedPreferences("phone_veri_prefs", 0).getAll().isEmpty());
        assertFalse(otp.isFinishing());

        // A two-digit number is refused with a toast.
        startOtp("+91", "12");
        waitFor(() -> "Invalid phone number".equals(ShadowToast.getTextOfLatestToast()));
        // The back button finishes the screen it belongs to.
        otp.findViewById(R.id.otpVerifyBackBtn).performClick();
        assertTrue(otp.isFinishing());
    }

    @Test
    public void countdownEndsThenResendSendsANewCode() throws Exception {
        PhoneAuthProvider.setSmsRetrieval(false);
        OtpVerificationActivity otp = startOtp("+91", "9876543210");
        // Sixty-one seconds carry the clock past the countdown with no code arriving.
        idleFor(61);
        assertEquals(View.GONE, otp.findViewById(R.id.enterCodeWaitingLayout).getVisibility());
        assertEquals(View.VISIBLE, otp.findViewById(R.id.otpResendBtn).getVisibility());
        // When time runs out, the waiting texts read Unable to and Verify, and the resend button
        // appears.
        assertEquals("Unable to", text(otp, R.id.topWaitText));
        assertEquals("Verify", text(otp, R.id.enterCodeClockTime));

        PhoneAuthProvider.setSmsRetrieval(true);
        // Resend restarts the countdown and hides the button; with retrieval back on, the new code
        // arrives and verification succeeds.
        otp.findViewById(R.id.otpResendBtn).performClick();
        idleFor(1);
        assertEquals(View.VISIBLE, otp.findViewById(R.id.enterCodeWaitingLayout).getVisibility());
        assertEquals("Wait for", text(otp, R.id.topWaitText));
        assertTrue(text(otp, R.id.enterCodeClockTime).matches("\\d\\d seconds"));
        assertEquals(View.GONE, otp.findViewById(R.id.otpResendBtn).getVisibility());
        idleFor(3);
        waitFor(() -> "Updated".equals(ShadowToast.getTextOfLatestToast()));
    }
}
