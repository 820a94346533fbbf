package wind.pbcopinion.util;

import java.text.DecimalFormat;

/**
 * Formats a size with at most two decimals: 2.0 gives "2", 1.256 gives "1.26".
 */
public final class NumberFormatter {

    public static String format(double value) {
        return new DecimalFormat("0.##").format(value);
    }
}
