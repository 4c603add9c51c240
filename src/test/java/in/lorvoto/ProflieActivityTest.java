/*
 * Covers ProflieActivity: how it fills the email, photo and phone field from prefs, the SIM and
 * the database. It also covers its phone-state permission flow, the verify dialog leading to
 * OtpVerificationActivity, and logout back to SplashActivity. Each test sets the telephony shadow
 * and prefs before building a fresh activity, because the activity reads them while it starts.
 */
package in.lorvoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Collections;

public class ProflieActivityTest extends AppTest {
    private static final String PHONE_STATE = Manifest.permission.READ_PHONE_STATE;

    @Before
    public void signIn() {
        // Every test needs a current user, and one test writes under Users using that user's uid.
        FirebaseAuth.getInstance().signInAnonymously();
    }

    private ProflieActivity startProfile(String simCountry) {
        ShadowTelephonyManager telephony = shadowOf(app().getSystemService(TelephonyManager.class));
        // The SIM country and line number are set before setup so the activity can read them
        // during creation.
        telephony.setSimCountryIso(simCountry);
        telephony.setLine1Number("919876591234");
        return Robolectric.buildActivity(ProflieActivity.class).setup().get();
    }

    private static String text(ProflieActivity profile, int id) {
        return ((EditText) profile.findViewById(id)).getText().toString();
    }

    private static SharedPreferences verifiedPrefs() {
        return app().getSharedPreferences("phone_veri_prefs", 0);
    }

    @Test
    public void profileShowsEmailPhotoAndSimNumber() {
        // With the permission granted, the activity can read the SIM number.
        shadowOf(app()).grantPermissions(PHONE_STATE);
        app().getSharedPreferences("user_prefs", 0).edit().putString("email", "ada@example.com").commit();
        ProflieActivity profile = startProfile("in");
        assertEquals("ada@example.com", text(profile, R.id.email_edittext));
        assertNotNull(((de.hdodenhof.circleimageview.CircleImageView) profile.findViewById(R.id.profile_image)).getDrawable());
        // The test expects +91 from the SIM country, the leading 91 dropped from the line number,
        // and three spaces joining the two.
        assertEquals("+91   9876591234", text(profile, R.id.phone_number_edittext));
        // The verify button stays visible while the number is unverified.
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_verify_btn).getVisibility());
        profile.findViewById(R.id.profile_back_btn).performClick();
        assertTrue(profile.isFinishing());
    }

    @Test
    public void unknownSimCountryAndVerifiedNumber() {
        shadowOf(app()).grantPermissions(PHONE_STATE);
        // An unknown SIM country gives a bare + and keeps the whole line number.
        assertEquals("+   919876591234", text(startProfile("zz"), R.id.phone_number_edittext));

        // A verified record in phone_veri_prefs takes precedence over the SIM: its code and number
        // show with two spaces, verify is hidden, and a right-hand drawable marks the field.
        verifiedPrefs().edit().putBoolean("verified", true).putString("count", "1")
                .putString("countrycode", "+44").putString("phone", "7700900123").commit();
        ProflieActivity profile = startProfile("in");
        assertEquals(View.GONE, profile.findViewById(R.id.profile_verify_btn).getVisibility());
        assertEquals("+44  7700900123", text(profile, R.id.phone_number_edittext));
        assertNotNull(((EditText) profile.findViewById(R.id.phone_number_edittext)).getCompoundDrawables()[2]);
    }

    @Test
    public void numberStoredForTheUserIsTakenAsVerifiedOnlyWhenComplete() {
        shadowOf(app()).grantPermissions(PHONE_STATE);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        // A stored number without a country code must not count as verified.
        FirebaseDatabase.getInstance().getReference().child("Users").child(uid)
                .updateChildren(Collections.<String, Object>singletonMap("phoneNumber", "9876543210"));
        startProfile("in");
        // The database read is delivered on the main looper, so the looper is idled before prefs
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(verifiedPrefs().contains("verified"));

        FirebaseDatabase.getInstance().getReference().child("Users").child(uid)
                .updateChildren(Collections.<String, Object>singletonMap("countryCode", "+91"));
        startProfile("in");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(verifiedPrefs().getBoolean("verified", false));
        assertEquals("1", verifiedPrefs().getString("count", null));
        assertEquals("+91", verifiedPrefs().getString("countrycode", null));
        assertEquals("9876543210", verifiedPrefs().getString("phone", null));
    }

    @Test
    public void phonePermissionRequestRationaleAndAnswers() throws Exception {
        // Without the permission, the activity asks for READ_PHONE_STATE as it starts.
        ProflieActivity granted = startProfile("in");
        assertEquals(PHONE_STATE, shadowOf(granted).getLastRequestedPermission().requestedPermissions[0]);
        // The test answers with request code 127, and a grant is expected to finish the activity.
        granted.onRequestPermissionsResult(127, new String[]{PHONE_STATE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(granted.isFinishing());

        ProflieActivity denied = startProfile("in");
        denied.onRequestPermissionsResult(127, new String[]{PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        // The rationale flag is set only after the denial, before the permission dialog's OK is
        // pressed.
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(PHONE_STATE, true);
        ShadowDialog.getLatestDialog().findViewById(R.id.permissionDialogOkBtn).performClick();
        // The rationale dialog's OK opens this app's details page in system settings and finishes
        // the activity.
        ShadowDialog.getLatestDialog().findViewById(R.id.permissionRationaleDialogOkBtn).performClick();
        Intent settings = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:in.lorvoto", settings.getDataString());
        assertTrue(denied.isFinishing());
    }

    @Test
    public void verifyDialogSendsTheTypedNumberToOtpScreen() throws Exception {
        // Without the permission, the verify dialog offers just a + as the country code.
        startProfile("in").findViewById(R.id.profile_verify_btn).performClick();
        assertEquals("+", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.profile_dialog_country_code)).getText().toString());
        shadowOf(app()).grantPermissions(PHONE_STATE);
        ProflieActivity profile = startProfile("in");
        profile.findViewById(R.id.profile_verify_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText number = dialog.findViewById(R.id.profile_dialog_phone_number_editText);
        assertEquals("+91", ((EditText) dialog.findViewById(R.id.profile_dialog_country_code)).getText().toString());
        // With the permission, the dialog is prefilled from the SIM, as the phone field is.
        assertEquals("9876591234", number.getText().toString());
        number.setText("9123456789");
        // Send passes the dialog's code and the edited number to OtpVerificationActivity as
        // extras.
        dialog.findViewById(R.id.verify_dialog_send_btn).performClick();
        Intent otp = nextStarted();
        assertEquals(OtpVerificationActivity.class.getName(), otp.getComponent().getClassName());
        assertEquals("+91", otp.getStringExtra("countryCode"));
        assertEquals("9123456789", otp.getStringExtra("phoneNumber"));
        // Cancel dismisses the dialog.
        dialog.findViewById(R.id.verify_dialog_cancel_btn).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutSignsOutAndRestartsFromSplash() throws Exception {
        shadowOf(app()).grantPermissions(PHONE_STATE);
        ProflieActivity profile = startProfile("in");
        profile.findViewById(R.id.profile_logout_btn).performClick();
        // Cancel in the logout dialog closes it and keeps the user signed in.
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());

        profile.findViewById(R.id.profile_logout_btn).performClick();
        // Done signs out and restarts at the splash in a cleared task, so nothing remains behind
        // it.
        ShadowDialog.getLatestDialog().findViewById(R.id.done_btn).performClick();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent splash = nextStarted();
        assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, splash.getFlags());
        assertTrue(profile.isFinishing());
    }
}
