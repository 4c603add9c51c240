/*
 * Gson-filled holder of the video id inside a snippet.
 */
package in.lorvoto.Model;

public class ResourceId {
    private String videoId;

    public String getVideoId() {
        return videoId;
    }
}
