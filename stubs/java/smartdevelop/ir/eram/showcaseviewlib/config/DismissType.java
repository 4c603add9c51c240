/* Replacement for the guide overlay library's dismiss modes (not served here). */
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum DismissType {
    /**
     * Only targetView here; the library also has other modes, such as outside and anywhere.
     */
    targetView
}
