/*
 * Shows one playlist's videos in pages of up to ten, using the playlist ID and title passed in the
 * launching intent. onCreate builds the views, starts a shimmer placeholder and queues the first
 * page request. Each response callback hides the shimmer, passes the items to setUpRecyclerView
 * and stores the returned page token, which the next button sends in its own request.
 * NEXT_PAGE_TOKEN is the only state carried between requests, and a null token hides the next
 * button. Failed or unsuccessful calls replace the shimmer with the error layout.
 */
package in.lorvoto;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import in.lorvoto.Adapters.VideoDetailsAdapter;
import in.lorvoto.Model.Item;
import in.lorvoto.Model.VideoDetails;
import in.lorvoto.Retrofit.GetDataService;
import in.lorvoto.Retrofit.RetrofitInstance;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class TopicActivity extends AppCompatActivity {

    private static final String TAG = "TopicActivity";
    private RecyclerView videosRecyclerView;
    private List<Item> videoDetailsList;
    private VideoDetailsAdapter videoDetailsAdapter;
    private String PLAYLIST_ID;
    private String TOPIC;
    /**
     * Page size sent with every request, passed as a string, so each call asks for at most ten
     * items.
     */
    private String MAX_RESULTS = "10";
    /**
     * Starts empty so the first request asks for the opening page. Each successful response
     * overwrites it with the body's token, which is null on the last page, and the next button
     * sends whatever value it holds.
     */
    private String NEXT_PAGE_TOKEN = "";
    private ImageView mBackBtn;
    private Button mNextBtn, mPrevBtn;
    private NestedScrollView mScrollView;
    private LinearLayout mErrorLayout;
    private CollapsingToolbarLayout collapsingToolbarLayout;
    private AppBarLayout mTopicAppBar;
    private ShimmerFrameLayout shimmerFrameLayout;
    /**
     * Static, so it is shared and reachable without an instance; it is assigned in onCreate and
     * cleared in onDestroy, so it is null before the layout is set and after the screen is
     * destroyed.
     */
    public static FloatingActionButton fab;

    static {
        // Loads the native library behind getObso and getObsol when the class is first loaded,
        // before onCreate calls them; if the library is missing, class loading fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("random");
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation, so the Calligraphy
        // font configured in onCreate reaches this screen's views.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up ViewPump with a Calligraphy interceptor whose default font is GoogleSans; it
        // runs before setContentView so the layout inflated there already gets the font.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath("fonts/GoogleSans.ttf")
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());
        setContentView(R.layout.activity_topic);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // let the window extend beyond the screen bounds
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }


        // The playlist ID selects which videos are fetched, and the topic becomes the toolbar
        // title.
        PLAYLIST_ID = getIntent().getStringExtra("playlistID");
        TOPIC = getIntent().getStringExtra("topic");
        Log.d(TAG, "onCreate: " + PLAYLIST_ID + "  " + TOPIC);

        Toolbar toolbar = findViewById(R.id.topicToolbar);
        toolbar.setTitle(TOPIC);
        setSupportActionBar(toolbar);

        // Decodes the first native string from Base64; it forms the front part of the key argument
        // sent with each request.
        String temp_unob = new String(Base64.decode(getObso(), Base64.DEFAULT));
        mBackBtn = findViewById(R.id.topic_back_btn);
        mPrevBtn = findViewById(R.id.topicPrevBtn);
        mNextBtn = findViewById(R.id.topicNextBtn);
        mScrollView = findViewById(R.id.topicNestedScrollView);
        mErrorLayout = findViewById(R.id.errorLayout);
        collapsingToolbarLayout = findViewById(R.id.collapsingToolbar);
        mTopicAppBar = findViewById(R.id.topicAppBar);
        shimmerFrameLayout = findViewById(R.id.shimmer_view_container);
        // The shimmer stands in for the list until the first response arrives.
        shimmerFrameLayout.startShimmer();

        videosRecyclerView = findViewById(R.id.topic_videos_recycler_view);
        videoDetailsList = new ArrayList<>();
        videoDetailsAdapter = new VideoDetailsAdapter(TopicActivity.this, videoDetailsList);

        // Second decoded part of the key. Both parts are locals of onCreate and are captured by
        // the next button's listener, so decoding happens once per creation.
        String temp_key = new String(Base64.decode(getObsol(),Base64.DEFAULT));
        Retrofit retrofit = RetrofitInstance.getRetrofit();
        GetDataService getDataService = retrofit.create(GetDataService.class);
        // Arguments in order: the "snippet" part name, the playlist ID, the page size, the joined
        // key and the page token, which is still empty here so the first page comes back.
        Call<VideoDetails> call = getDataService.getVideoData("snippet", PLAYLIST_ID, MAX_RESULTS, temp_unob+temp_key, NEXT_PAGE_TOKEN);
        // The request runs asynchronously, and onCreate goes on wiring the listeners without
        // waiting for the response.
        call.enqueue(new Callback<VideoDetails>() {
            @Override
            public void onResponse(Call<VideoDetails> call, final Response<VideoDetails> response) {
                if (response.isSuccessful()) {
                    // A successful response with a null body changes nothing, so the shimmer keeps
                    // running.
                    if (response.body() != null) {
                        mErrorLayout.setVisibility(View.GONE);
                        shimmerFrameLayout.setVisibility(View.GONE);
                        shimmerFrameLayout.stopShimmer();
                        // Each page replaces the list shown instead of being appended to it.
                        setUpRecyclerView(response.body().getItems());
                        NEXT_PAGE_TOKEN = response.body().getNextPageToken();
                        // Example: when the body carries a token the next button appears; on the
                        // last page the token is null and the button turns INVISIBLE, which keeps
                        // its layout space.
                        if (NEXT_PAGE_TOKEN != null) {
                            mNextBtn.setVisibility(View.VISIBLE);
                        } else {
                            mNextBtn.setVisibility(View.INVISIBLE);
                        }
                        Log.d(TAG, "onResponse: " + response.body().getNextPageToken() + "   " + NEXT_PAGE_TOKEN);
                    }
                }
                else {
                    // A non-2xx HTTP status lands here: the placeholder stops and the error layout
                    // takes its place.
                    shimmerFrameLayout.stopShimmer();
                    shimmerFrameLayout.setVisibility(View.GONE);
                    mErrorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<VideoDetails> call, Throwable t) {
                // Reached when no response arrived or it could not be converted, for example with
                // no network; the error display is the same as for an unsuccessful status.
                shimmerFrameLayout.stopShimmer();
                shimmerFrameLayout.setVisibility(View.GONE);
                mErrorLayout.setVisibility(View.VISIBLE);
                Log.d(TAG, "onFailure: " + t.getMessage());
            }
        });

        // Published through the static field once the layout exists.
        fab = findViewById(R.id.fab);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to the one below it on the back stack.
                finish();
            }
        });

        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Shows the placeholder again while the next page loads; the current adapter
                    // stays attached until a response replaces it.
                    shimmerFrameLayout.setVisibility(View.VISIBLE);
                    shimmerFrameLayout.startShimmer();
                    Retrofit retrofit = RetrofitInstance.getRetrofit();
                    GetDataService getDataService = retrofit.create(GetDataService.class);
                    // Same request as the first, except NEXT_PAGE_TOKEN now holds the token from
                    // the last response, so one click fetches the second page.
                    Call<VideoDetails> call = getDataService.getVideoData("snippet", PLAYLIST_ID, MAX_RESULTS, temp_unob+temp_key, NEXT_PAGE_TOKEN);
                    call.enqueue(new Callback<VideoDetails>() {
                        @Override
                        public void onResponse(Call<VideoDetails> call, final Response<VideoDetails> response) {
                            if (response.isSuccessful()) {
                                if (response.body() != null) {
                                    mErrorLayout.setVisibility(View.GONE);
                                    shimmerFrameLayout.setVisibility(View.GONE);
                                    shimmerFrameLayout.stopShimmer();
                                    setUpRecyclerView(response.body().getItems());
                                    // Jumps the scroll view back to the top so the new page is
                                    // read from its first item.
                                    mScrollView.fullScroll(View.FOCUS_UP);
                                    // Overwritten only after a non-null body, so a failed page
                                    // load keeps the old token and the next click retries the same
                                    // page.
                                    NEXT_PAGE_TOKEN = response.body().getNextPageToken();
                                    if (NEXT_PAGE_TOKEN != null) {
                                        mNextBtn.setVisibility(View.VISIBLE);
                                    } else {
                                        mNextBtn.setVisibility(View.INVISIBLE);
                                    }
                                    Log.d(TAG, "onResponse: " + response.body().getNextPageToken() + "   " + NEXT_PAGE_TOKEN);
                                }
                            }
                            else {
                                shimmerFrameLayout.stopShimmer();
                                shimmerFrameLayout.setVisibility(View.GONE);
                                mErrorLayout.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onFailure(Call<VideoDetails> call, Throwable t) {
                            shimmerFrameLayout.stopShimmer();
                            shimmerFrameLayout.setVisibility(View.GONE);
                            mErrorLayout.setVisibility(View.VISIBLE);
                            Log.d(TAG, "onFailure: " + t.getMessage());
                        }
                    });
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The static field would otherwise keep this finished screen alive.
        fab = null;
    }

    /**
     * Both are implemented in the native library loaded above; each returns a Base64 string, and
     * onCreate decodes them and joins them in getObso-then-getObsol order to form the key.
     */
    public native String getObso();
    public native String getObsol();

    /**
     * Builds a new adapter and a new vertical LinearLayoutManager for every page and attaches
     * both, so the RecyclerView shows only the given items; the videoDetailsAdapter field ends up
     * pointing at the latest adapter.
     */
    private void setUpRecyclerView(List<Item> response) {
        videoDetailsAdapter = new VideoDetailsAdapter(TopicActivity.this, response);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        videosRecyclerView.setLayoutManager(linearLayoutManager);
        videosRecyclerView.setAdapter(videoDetailsAdapter);
    }
}
