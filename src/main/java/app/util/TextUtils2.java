package app.util;

/**
 * String building helpers.
 */
public final class TextUtils2 {

    /** The two strings joined; a null one reads "null". */
    public static String concat(String first, String second) {
        // Example: concat(null, "x") gives "nullx".
        return first + second;
    }

    /** A builder that starts with the text. */
    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }

    /** A builder that starts with the text. */
    public static StringBuilder prefix(String text) {
        // Same as newBuilder; a null text is appended as "null".
        return new StringBuilder().append(text);
    }

    /** A builder holding the text followed by the label. */
    public static StringBuilder appendWithLabel(String text, String label) {
        // Either one being null is appended as "null".
        return new StringBuilder().append(text).append(label);
    }

    private TextUtils2() {
    }
}
