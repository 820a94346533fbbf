package wind.pbcopinion.webspread.share;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtil {

    /**
     * Uses find, so a match anywhere in input counts, e.g. "\\d" matches "ab1". An invalid regex
     * throws PatternSyntaxException, and the pattern is compiled on every call.
     */
    public static boolean doesMatchRegex(String regex, String input) {
        return Pattern.compile(regex).matcher(input).find();
    }

    /**
     * Returns the first match's full text, e.g. "\\d+" on "ab12cd34" gives "12". "" means no
     * match, but a pattern that matches empty text also gives it.
     */
    public static String extractRegexTarget(String regex, String input) {
        Matcher matcher = Pattern.compile(regex).matcher(input);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return "";
        }
    }

}
