/*
 * Declares a Retrofit GET on the relative path playlistItems, sending its five arguments as the
 * named query parameters and returning a Call that yields a VideoDetails body.
 */
package in.lorvoto.Retrofit;

import in.lorvoto.Model.VideoDetails;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface GetDataService {
    @GET("playlistItems")
    Call<VideoDetails> getVideoData(
            @Query("part") String part,
            @Query("playlistId") String playlistId,
            @Query("maxResults") String maxResult,
            @Query("key") String API_KEY,
            @Query("pageToken") String pageToken
    );
}
