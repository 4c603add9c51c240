/*
 * Home screen that greets the user by the first word of a stored name, shows their profile photo,
 * and maps grid positions 0 to 10 each to one TopicActivity launch carrying a playlist ID and a
 * topic title. onCreate reads the name, the photo URI and a walkthrough flag from the private
 * "user_prefs" store. It writes the flag back once the one-time guide over the profile image is
 * dismissed. Tapping the profile image opens a bottom sheet that leads to the profile screen, the
 * help screen or the app's store listing. An app bar offset listener hides the profile image and
 * the header background when the bar is fully collapsed, and restores them when it is fully
 * expanded.
 */
package in.lorvoto;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.cocosw.bottomsheet.BottomSheet;
import com.google.android.material.appbar.AppBarLayout;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import in.lorvoto.Adapters.HomeGridCustomAdapter;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import smartdevelop.ir.eram.showcaseviewlib.GuideView;
import smartdevelop.ir.eram.showcaseviewlib.config.DismissType;
import smartdevelop.ir.eram.showcaseviewlib.config.Gravity;
import smartdevelop.ir.eram.showcaseviewlib.listener.GuideListener;

public class HomeActivity extends AppCompatActivity {

    private Toolbar mHomeToolbar;
    private TextView mUserName;
    private CircleImageView mProfileImageView;
    private Uri mProfileImageUrl;
    private static final String TAG = "HomeActivity";
    private LinearLayout mRecentLinearLayout;
    private LinearLayout mHomeTopLinearLayout;
    private AppBarLayout mHomeAppBarLayout;
    private Button mSubscribeBtn;
    private ExpandableHeightGridView mHomeGridView;

    public static final String CHANNEL_ID = "UC_TNQHRXNYPoN8-5Po-Q6_Q";
    /**
     * Each playlist ID below is sent as the "playlistID" extra by exactly one grid position in the
     * click switch. The position, not the field name, decides which ID a cell opens, so changing
     * what a cell shows means changing its case here too.
     */
    private String BASIC_JEE_PLAYLIST_ID = "PL-a6vqF2iHKtOXofC6gM9yTz3tnHbpDzS";
    private String VECTOR_PLAYLIST_ID = "PL-a6vqF2iHKs4fKVwTzpn-ShWtPCV8QQu";
    private String FUNCTIONS_PLAYLIST_ID = "PL-a6vqF2iHKswPWETNUNDTEXcGtYT-Vtf";
    private String P_AND_C_PLAYLIST_ID = "PL-a6vqF2iHKuppw_tsVRtAw84xiJoqCbZ";
    private String QUADRATIC_PLAYLIST_ID =  "PL-a6vqF2iHKuBcIU7nAZ6CcqgLu-puhFe";
    private String RELATION_PLAYLIST_ID =  "PL-a6vqF2iHKvvjkAqQtMc2BCl5JyoOGqn";
    private String CONIC_PLAYLIST_ID =  "PL-a6vqF2iHKuMb2OSpHkTGWQ9Rpvxe6Si";
    private String COMPLEX_PLAYLIST_ID =  "PL-a6vqF2iHKuZtu6UlZgD2uTo34G8oYy7";
    private String SEQUENCE_PLAYLIST_ID =  "PL-a6vqF2iHKuJx1GdKeYkbPMoQpM71NUQ";
    private String BINOMIAL_PLAYLIST_ID =  "PL-a6vqF2iHKu9VdQmkvQVqL0S1iHVjlj2";
    private String LOGARITHM_PLAYLIST_ID =  "PL-a6vqF2iHKvFddz7OLr-TJShB5e5CMaZ";



    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interceptor chain must be registered before setContentView below, so that views
        // inflated from activity_home get GoogleSans by default. A view that sets the fontPath
        // attribute gets that font instead.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/GoogleSans.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        // Applies the fade resources as the transition animation for this activity's entrance.
        overridePendingTransition(R.anim.fade_in,R.anim.fade_out);

        setContentView(R.layout.activity_home);

        // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen bounds, for example under
        // the status bar. The version guard applies it only on KitKat and newer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // With no stored name, firstName falls back to "username", so the toolbar then reads "Hi,
        // username". A missing "walked" flag reads as false, which means the guide is shown.
        SharedPreferences home_pref = getApplicationContext().getSharedPreferences("user_prefs", MODE_PRIVATE);
        final String nickname,firstName;
         firstName = home_pref.getString("firstName","username");
        boolean walked = home_pref.getBoolean("walked",false);
        // A name without a space is used whole
        int spaceIndex = firstName.indexOf(' ');
        // For a stored name of "ab cd", spaceIndex is 2 and nickname becomes "ab". A leading space
        // gives index 0 and an empty nickname.
        nickname = spaceIndex >= 0 ? firstName.substring(0,spaceIndex) : firstName;
        // This URI is what Picasso loads into the profile image further down. With no photo
        // stored it stays null, which makes Picasso show the placeholder.
        String userphoto = home_pref.getString("photoUri", null);
        mProfileImageUrl = userphoto != null ? Uri.parse(userphoto) : null;

        mSubscribeBtn = findViewById(R.id.subscribe);
        mHomeToolbar = findViewById(R.id.homeToolbar);
        // The same nickname is reused later as the bottom sheet title, so both places show the
        // shortened name.
        mHomeToolbar.setTitle("Hi, " + nickname);
        mHomeToolbar.setTitleTextAppearance(this,R.style.CustomText);
        setSupportActionBar(mHomeToolbar);

        mHomeAppBarLayout = findViewById(R.id.homeAppBar);
        mHomeTopLinearLayout = findViewById(R.id.homeTopLinearLayout);
        // verticalOffset is 0 when the bar is fully expanded and reaches minus the total scroll
        // range when fully collapsed. With a range of 300, an offset of -300 hides the image and
        // an offset of 0 shows it again. Offsets in between match neither branch, so the last
        // state stays until an end is reached. mProfileImageView is read when the callback runs,
        // not when the listener is registered, and it is assigned further down in onCreate.
        mHomeAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                if (Math.abs(verticalOffset) == appBarLayout.getTotalScrollRange())
                {
                    mProfileImageView.setVisibility(View.GONE);
                    mHomeTopLinearLayout.setBackground(null);
                }else if(verticalOffset == 0)
                {
                    mProfileImageView.setVisibility(View.VISIBLE);
                    // Restoring the mainback drawable undoes the null background set on collapse.
                    // Without this branch, the header would stay blank after the bar is expanded
                    // again.
                    mHomeTopLinearLayout.setBackground(getResources().getDrawable(R.drawable.mainback));
                }
            }
        });

        mHomeGridView = findViewById(R.id.home_grid_view);
        mHomeGridView.setExpanded(true);
        mHomeGridView.setAdapter(new HomeGridCustomAdapter(this));
        mHomeGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is the cell's index in the grid adapter. Cases 0 to 10 each build
                // the same kind of intent, differing only in the "playlistID" and "topic" extras.
                // Each launch stacks a new TopicActivity above this one, and this activity is not
                // finished.
                switch (position)
                {
                    case 0:
                    {
                        Log.d(TAG, "onItemClick: Basic JEE");
                        Intent basicJeeIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        basicJeeIntent.putExtra("playlistID",BASIC_JEE_PLAYLIST_ID);
                        basicJeeIntent.putExtra("topic","Basic JEE");
                        startActivity(basicJeeIntent);
                        break;
                    }
                    case 1:
                    {
                        Log.d(TAG, "onItemClick: vector");
                        Intent vectorIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        vectorIntent.putExtra("playlistID",VECTOR_PLAYLIST_ID);
                        vectorIntent.putExtra("topic","Vector");
                        startActivity(vectorIntent);
                        break;
                    }

                    case 2:
                    {
                        Log.d(TAG, "onItemClick: Complex");
                        Intent complexIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        complexIntent.putExtra("playlistID",COMPLEX_PLAYLIST_ID);
                        complexIntent.putExtra("topic","Complex");
                        startActivity(complexIntent);
                        break;
                    }
                    case 3:
                    {
                        Log.d(TAG, "onItemClick: Functions");
                        Intent functionsIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        functionsIntent.putExtra("playlistID",FUNCTIONS_PLAYLIST_ID);
                        functionsIntent.putExtra("topic","Functions");
                        startActivity(functionsIntent);
                        break;
                    }
                    case 4:
                    {
                        Log.d(TAG, "onItemClick: Logarithm");
                        Intent logarithmIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        logarithmIntent.putExtra("playlistID",LOGARITHM_PLAYLIST_ID);
                        logarithmIntent.putExtra("topic","Logarithm");
                        startActivity(logarithmIntent);
                        break;
                    }
                    case 5:
                    {
                        Log.d(TAG, "onItemClick: binomial");
                        Intent binomialIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        binomialIntent.putExtra("playlistID",BINOMIAL_PLAYLIST_ID);
                        binomialIntent.putExtra("topic","Binomial");
                        startActivity(binomialIntent);
                        break;
                    }
                    case 6:
                    {
                        Log.d(TAG, "onItemClick: p and c");
                        Intent pAndCIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        pAndCIntent.putExtra("playlistID",P_AND_C_PLAYLIST_ID);
                        pAndCIntent.putExtra("topic","P And C");
                        startActivity(pAndCIntent);
                        break;
                    }
                    case 7:
                    {
                        Log.d(TAG, "onItemClick: qudratic");
                        Intent quadraticIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        quadraticIntent.putExtra("playlistID",QUADRATIC_PLAYLIST_ID);
                        quadraticIntent.putExtra("topic","Quadratic");
                        startActivity(quadraticIntent);
                        break;
                    }
                    case 8:
                    {
                        Log.d(TAG, "onItemClick: Relation");
                        Intent relationIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        relationIntent.putExtra("playlistID",RELATION_PLAYLIST_ID);
                        relationIntent.putExtra("topic","Relation");
                        startActivity(relationIntent);
                        break;
                    }
                    case 9:
                    {
                        Log.d(TAG, "onItemClick: Conic");
                        Intent conicIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        conicIntent.putExtra("playlistID",CONIC_PLAYLIST_ID);
                        conicIntent.putExtra("topic","Conic");
                        startActivity(conicIntent);
                        break;
                    }
                    case 10:
                    {
                        Log.d(TAG, "onItemClick: Sequence");
                        Intent sequenceIntent = new Intent(HomeActivity.this,TopicActivity.class);
                        sequenceIntent.putExtra("playlistID",SEQUENCE_PLAYLIST_ID);
                        sequenceIntent.putExtra("topic","Sequence");
                        startActivity(sequenceIntent);
                        break;
                    }
                    // Any position above 10 only logs, so a cell added to the grid opens nothing
                    // until it gets a case here.
                    default:
                    {
                        Log.d(TAG, "onItemClick: Unknown");
                    }
                }
            }
        });

        mUserName = findViewById(R.id.userFirstName);
        // This view serves as the guide target, the Picasso image target and the bottom sheet
        // trigger. It must therefore be found before the guide and Picasso calls below.
        mProfileImageView = findViewById(R.id.userImageView);

        // The guide appears on every launch until it has been dismissed once.
        // DismissType.targetView makes it close when the profile image itself is tapped.
        if (!(walked)) {
            new GuideView.Builder(this)
                    .setTitle("Get more options")
                    .setContentText("Click to see your profile and reach us")
                    .setGravity(Gravity.auto)
                    .setDismissType(DismissType.targetView)
                    .setTargetView(mProfileImageView)
                    .setContentTextSize(14)
                    .setTitleTextSize(16)
                    .setGuideListener(new GuideListener() {
                        @Override
                        public void onDismiss(View view) {
                            // Storing walked=true here is what keeps the guide from showing on
                            // later launches. apply() writes the value asynchronously, so the next
                            // onCreate reads the updated flag from the same preferences.
                            SharedPreferences home_pref = getSharedPreferences("user_prefs", MODE_PRIVATE);
                            SharedPreferences.Editor editor = home_pref.edit();
                            editor.putBoolean("walked",true);
                            editor.apply();
                            Log.d(TAG, "onDismiss: enabled true");

                        }
                    })
                    .build()
                    .show();
        }
        Picasso.get().load(mProfileImageUrl)
                .placeholder(R.drawable.ic_user)
                .into(mProfileImageView);
        // The sheet's entries come from the bottom_sheet_dialog_menu resource, and its title
        // reuses the shortened nickname, for example "ab's Settings".
        mProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new BottomSheet.Builder(HomeActivity.this, R.style.MyBottomSheet_StyleDialog).title(nickname + "'s Settings").sheet(R.menu.bottom_sheet_dialog_menu).listener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the id of the tapped menu item, so each case matches an item id
                        // in the menu resource. Any other id does nothing.
                        switch (which) {
                            case R.id.profile_menu:
                                Intent intent = new Intent(getApplicationContext(), ProflieActivity.class);
                                startActivity(intent);
                                break;
                            case R.id.help_menu:
                                Intent intentHelp = new Intent(getApplicationContext(), HelpActivity.class);
                                startActivity(intentHelp);
                                break;
                            case R.id.rate_us_menu:
                                // The market scheme asks an installed store app to open this app's
                                // own listing, using getPackageName() as the id.
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent openRateIntent = new Intent(Intent.ACTION_VIEW, uri);

                                // NO_HISTORY keeps the store screen out of the back stack once the
                                // user leaves it. NEW_DOCUMENT together with MULTIPLE_TASK opens
                                // it in a task separate from this app.
                                openRateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                                try {
                                    startActivity(openRateIntent);
                                } catch(ActivityNotFoundException e) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                                }

                        }
                    }
                }).show();
            }
        });
    }
}
