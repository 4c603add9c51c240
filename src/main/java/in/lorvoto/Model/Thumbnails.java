/*
 * Gson-filled thumbnail set; only the standard-size thumbnail is mapped.
 */
package in.lorvoto.Model;

public class Thumbnails {
    private Thumbnail standard;

    public Thumbnail getStandard() {
        return standard;
    }
}
