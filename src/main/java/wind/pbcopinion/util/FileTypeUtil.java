package wind.pbcopinion.util;

/**
 * Compares a file extension with a type name, ignoring case.
 */
public final class FileTypeUtil {

    public static boolean matches(String type, String extension) {
        return type != null && type.equalsIgnoreCase(extension);
    }
}
