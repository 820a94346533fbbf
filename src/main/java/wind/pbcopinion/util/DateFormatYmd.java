/*
 * Gives each thread its own SimpleDateFormat for year-month-day text.
 */
package wind.pbcopinion.util;

import java.text.SimpleDateFormat;

final class DateFormatYmd extends ThreadLocal {
    
    @Override
    protected final Object initialValue() {
        return new SimpleDateFormat("yyyy-MM-dd");
    }
}
