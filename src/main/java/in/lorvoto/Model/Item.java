/*
 * Gson-filled item of a playlistItems page, exposing only its snippet.
 */
package in.lorvoto.Model;

public class Item {
    private Snippet snippet;

    public Snippet getSnippet() {
        return snippet;
    }
}
