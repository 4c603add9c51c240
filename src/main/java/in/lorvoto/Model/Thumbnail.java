/*
 * Gson-filled thumbnail, of which only the image URL is read.
 */
package in.lorvoto.Model;

public class Thumbnail {
    private String url;

    public String getUrl() {
        return url;
    }
}
