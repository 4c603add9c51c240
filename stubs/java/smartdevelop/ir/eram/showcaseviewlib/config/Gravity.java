/* Replacement for the guide overlay library's message placement (not served here). */
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    /**
     * Only auto here; the library also has center.
     */
    auto
}
