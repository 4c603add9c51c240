/*
 * Shows the signed-in user's profile: email and photo from "user_prefs", and a phone number whose
 * verified state comes from "phone_veri_prefs". When the preferences hold count "0", it reads the
 * user's Users node once; if a country code and number are both present, it marks the number
 * verified in the preferences for later launches. On Marshmallow and later, with any of the three
 * phone permissions granted, it reads the SIM's line number and country to prefill the field and
 * the verify dialog, which launches the OTP screen. It also handles the READ_PHONE_STATE request,
 * its rationale and retry dialogs, and logout.
 */
package in.lorvoto;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProflieActivity extends AppCompatActivity {
    private static final String TAG = "ProflieActivity";

    private CircleImageView mProfileImageView;
    private EditText mEmail,mPhoneNumberEditText;
    private Button mLogout,mVerifyBtn;
    private Dialog dialog, dialogPermission, dialogPermissionRationale;
    private Dialog dialogVerify;
    private ImageView mProfileBackBtn;

    private FirebaseAuth mAuth;
    private DatabaseReference mUserDatabase;
    /**
     * Request code that onRequestPermissionsResult matches to recognise its own READ_PHONE_STATE
     * request.
     */
    private static final int PERMISSION_REQUEST = 127;
    /**
     * Both are set only on the SIM path in onCreate; until then CountryCode is "", so the verify
     * dialog would show a bare "+".
     */
    private String phoneWithoutCountryCode,CountryCode="";
    private Boolean isVerified=false;
    private String prefCountryCode;
    private String prefPhone;
    /**
     * "0" by default; the OTP screen and the database lookup both set it to "1" once a verified
     * number is recorded.
     */
    private String prefCount;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so the font interceptor set up in onCreate applies to this
        // activity's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/GoogleSans.ttf")    //Making it my default font
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());


        setContentView(R.layout.activity_proflie);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        mAuth=FirebaseAuth.getInstance();
        mUserDatabase= FirebaseDatabase.getInstance().getReference().child("Users");

        mPhoneNumberEditText=findViewById(R.id.phone_number_edittext);
        mProfileImageView = findViewById(R.id.profile_image);
        mProfileBackBtn=findViewById(R.id.profile_back_btn);
        mVerifyBtn=findViewById(R.id.profile_verify_btn);


        // Without stored values the email field shows the literal "email", and photoUri stays
        // null.
        final SharedPreferences userPrefs = getApplicationContext().getSharedPreferences("user_prefs", MODE_PRIVATE);
        String useremail = userPrefs.getString("email", "email");
        String userphoto = userPrefs.getString("photoUri", null);
        Uri photoUri = userphoto != null ? Uri.parse(userphoto) : null;

        // Get the SharedPreferences object
        SharedPreferences verifiedprefs = getApplicationContext().getSharedPreferences("phone_veri_prefs", MODE_PRIVATE);

        // Retrieve values from verifiedprefs
        isVerified = verifiedprefs.getBoolean("verified", false);
        prefCountryCode = verifiedprefs.getString("countrycode", "");
        prefPhone = verifiedprefs.getString("phone", "");
        prefCount = verifiedprefs.getString("count", "0");

        Log.d(TAG, "onCreate: main on Create " + isVerified + "  " + prefCount);

        // check for phone state permission
        checkTelePermission();

        // Case trace: after verification, verified true and count "1" take this branch. On a fresh
        // install, verified false and count "0" take the database branch. Any other count runs
        // neither.
        if (isVerified && prefCount.equals("1")) {
            mVerifyBtn.setVisibility(View.GONE);
            mPhoneNumberEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified, 0); // verified icon at the end of edit text
            Log.d(TAG, "onCreate:inside if"+ isVerified + "  "+prefCount);
        } else if (prefCount.equals("0")) {
            // Reads once and writes only to the preferences, not to the views or fields, so the
            // result takes effect the next time onCreate reads them.
            mUserDatabase.child(mAuth.getCurrentUser().getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot snapshot) {
                    Object countryCodeValue = snapshot.child("countryCode").getValue();
                    Object phoneNumberValue = snapshot.child("phoneNumber").getValue();
                    String countrycode = countryCodeValue != null ? countryCodeValue.toString() : "";
                    String phoneno = phoneNumberValue != null ? phoneNumberValue.toString() : "";
                    // Requires both values to be non-empty, then records the number as verified
                    // without reading the node's own "verified" value.
                    if (!TextUtils.isEmpty(countrycode) && !TextUtils.isEmpty(phoneno)) {
                        SharedPreferences.Editor editorPhone = getSharedPreferences("phone_veri_prefs", MODE_PRIVATE).edit();
                        editorPhone.putString("countrycode", countrycode);
                        editorPhone.putString("phone", phoneno);
                        editorPhone.putBoolean("verified", true);
                        editorPhone.putString("count", "1");
                        editorPhone.apply();

                        Log.d(TAG, "onCreate: After getting from database " + isVerified + "  "+prefCount + "  "+countrycode + "  "+phoneno);

                    }
                }

                // A cancelled or failed read leaves the preferences unchanged, so the lookup runs
                // again on the next launch while count stays "0".
                @Override
                public void onCancelled(@NonNull DatabaseError error) {

                }
            });
        }


        mVerifyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCustomVerifyDialog();
            }
        });
        mEmail = findViewById(R.id.email_edittext);
        mEmail.setText(useremail);

        mLogout = findViewById(R.id.profile_logout_btn);
        mLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCustomDialog();
            }
        });

        mProfileBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // With a null photoUri Picasso does not load anything and the placeholder icon stays in
        // the view.
        Picasso.get().load(photoUri).placeholder(R.drawable.ic_user).into(mProfileImageView);

        TelephonyManager tMgr = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);

        // Everything below, including both ways of filling the phone field, runs only on API 23
        // and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Returns only when all three permissions are missing. That leaves the phone field
            // unfilled and skips the remaining lines, though every click listener is already
            // attached.
            if (checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_NUMBERS) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            String mPhoneNumber = tMgr.getLine1Number();
            // the SIM may not report its own number
            if (mPhoneNumber == null) {
                mPhoneNumber = "";
            }
            // Depends on the SIM country ISO matching an entry in the CountryCodes array; with no
            // match it is "".
            CountryCode = getCountryDialingCode();

            Log.d(TAG, "onCreate:While getting phone data " + isVerified + "  " + prefCount);
            // Example: line number "919876543210" with code "91" gives "9876543210", shown as "+91
            // 9876543210". A number starting with "+" keeps its code, because the pattern is
            // anchored at the first character. When this condition fails, the else below shows the
            // stored prefCountryCode and prefPhone instead.
            if (isVerified == false && prefCount.equals("0")) {
                // The remainder after removing the leading code is also what the verify dialog
                // prefills.
                phoneWithoutCountryCode=mPhoneNumber.replaceFirst("^"+CountryCode,"");
                Log.d(TAG, "onCreate: " + mPhoneNumber + "  "+tMgr.getSimCountryIso() + " "+ CountryCode);
                mPhoneNumberEditText.setText("+"+CountryCode + "   "+phoneWithoutCountryCode);
            }



        else
            mPhoneNumberEditText.setText(prefCountryCode + "  " + prefPhone);
        }
    }
    //for getting phone state permission
    private void checkTelePermission() {

        // Only READ_PHONE_STATE is requested here, although onCreate goes on if any of its three
        // permissions is granted.
        if (checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {

            // Once the user has denied the prompt, shouldShowRequestPermissionRationale is true and
            // the app settings screen is offered instead of the system prompt.
            if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                showRationalePermissionDialog();
            } else {
                // request runtime permission
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                        PERMISSION_REQUEST);
            }
        }
    }

    private void showRationalePermissionDialog() {
        // Cannot be dismissed by touching outside, so the user must press OK. OK then opens the
        // app's system settings and finishes this screen.
        dialogPermissionRationale = new Dialog(this);
        dialogPermissionRationale.setContentView(R.layout.permission_rationale_dialog);

        Button done = dialogPermissionRationale.findViewById(R.id.permissionRationaleDialogOkBtn);

        dialogPermissionRationale.setCanceledOnTouchOutside(false);

        dialogPermissionRationale.show();
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the app settings so the user can grant the permission
                dialogPermissionRationale.dismiss();
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
                finish();

            }
        });
        dialogPermissionRationale.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant finishes this screen. A denial or an empty result, as from an interrupted
        // request, shows the retry dialog instead.
        if (requestCode == PERMISSION_REQUEST) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // the user has granted permission now we can finish this activity
                Log.d("TAG", "@@@ PERMISSIONS grant");
                finish();
            } else {
                // Showing dialog to the user.
                showPermissionDialog();
            }
        }
    }

    private void showPermissionDialog() {
        // Its OK button runs checkTelePermission again; after a denial that may take the rationale
        // branch and send the user to settings.
        dialogPermission = new Dialog(this);
        dialogPermission.setContentView(R.layout.permission_request_dialog);

        Button done = dialogPermission.findViewById(R.id.permissionDialogOkBtn);

        dialogPermission.setCanceledOnTouchOutside(false);

        dialogPermission.show();
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request permission from the user
                dialogPermission.dismiss();
                checkTelePermission();

            }
        });
        dialogPermission.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Prefilled from the CountryCode and phoneWithoutCountryCode fields set on the SIM path in
     * onCreate, and the user may edit both before sending.
     */
    private void showCustomVerifyDialog() {
        dialogVerify = new Dialog(this);
        dialogVerify.setContentView(R.layout.profile_verify_dialog);

        Button send=dialogVerify.findViewById(R.id.verify_dialog_send_btn);
        Button cancel=dialogVerify.findViewById(R.id.verify_dialog_cancel_btn);
        EditText phoneNumberEditText=dialogVerify.findViewById(R.id.profile_dialog_phone_number_editText);
        EditText countryCodeEditText=dialogVerify.findViewById(R.id.profile_dialog_country_code);
        // The "+" is added here because getCountryDialingCode returns digits only. The OTP screen
        // joins this text directly to the number.
        countryCodeEditText.setText("+"+CountryCode);
        phoneNumberEditText.setText(phoneWithoutCountryCode);

        dialogVerify.show();

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i=new Intent(ProflieActivity.this,OtpVerificationActivity.class);
                // Sent exactly as typed, so the OTP screen uses whatever code and number the user
                // left in the dialog.
                i.putExtra("countryCode",countryCodeEditText.getText().toString());
                i.putExtra("phoneNumber",phoneNumberEditText.getText().toString());
                startActivity(i);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogVerify.dismiss();
            }
        });

        dialogVerify.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


    /**
     * Each array entry is read as "dialingCode,ISO". The uppercased SIM ISO is compared with the
     * trimmed second part, and the first match's code is returned. For example, an entry "91,IN"
     * with SIM ISO "in" returns "91"; no match returns "".
     */
    public String getCountryDialingCode(){
        String countryIso="";
        String countryDialingCode="";

        TelephonyManager manager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        countryIso= manager.getSimCountryIso().toUpperCase();
        String[] countryCodes=this.getResources().getStringArray(R.array.CountryCodes);
        for(int i=0;i<countryCodes.length;i++){
            String[] dialingCodeAndIso=countryCodes[i].split(",");
            if(dialingCodeAndIso[1].trim().equals(countryIso.trim())){
                countryDialingCode=dialingCodeAndIso[0];
                break;
            }
        }
        return countryDialingCode;
    }

    /**
     * Logout signs out of Firebase, then starts SplashActivity in a new task that clears the old
     * one, so no earlier screen remains in the back stack.
     */
    private void showCustomDialog() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.profile_logout_alert_dialog);

        Button done = dialog.findViewById(R.id.done_btn);
        Button cancel = dialog.findViewById(R.id.cancel_btn);
        dialog.show();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAuth.signOut();
                dialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
