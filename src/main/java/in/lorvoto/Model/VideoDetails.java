/*
 * Gson fills the item list and page token by field name, and each stays null when the JSON omits
 * it.
 */
package in.lorvoto.Model;

import java.util.List;

/**
 * One page of a playlistItems response. nextPageToken is null on the last page.
 */
public class VideoDetails {
    private List<Item> items;
    private String nextPageToken;

    public List<Item> getItems() {
        return items;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
