/*
 * Builds one shared Retrofit client, which converts JSON with Gson, on the first request and hands
 * that same instance to every later caller.
 */
package in.lorvoto.Retrofit;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {
    /**
     * The YouTube Data API base URL. The "lorvoto.api.baseUrl" system property replaces it, for
     * example with a local replacement server.
     */
    private static final String BASE_URL = System.getProperty("lorvoto.api.baseUrl", "https://www.googleapis.com/youtube/v3/");
    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        // BASE_URL is fixed when the class initializes, so the property must be set before this
        // class is first used; later changes to the property are ignored.
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, as Retrofit does on a device, on any host
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
