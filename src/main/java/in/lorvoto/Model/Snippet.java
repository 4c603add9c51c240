/*
 * Gson-filled snippet of a playlist item: its title, thumbnail set and resource id, each null when
 * the JSON omits it.
 */
package in.lorvoto.Model;

public class Snippet {
    private String title;
    private Thumbnails thumbnails;
    private ResourceId resourceId;

    public String getTitle() {
        return title;
    }

    public Thumbnails getThumbnails() {
        return thumbnails;
    }

    public ResourceId getResourceId() {
        return resourceId;
    }
}
