package wind.pbcopinion.photos;

/**
 * Text checks for the photo picker.
 */
public final class StringUtils {

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
