/*
 * Gives each thread its own SimpleDateFormat for month-day text.
 */
package wind.pbcopinion.util;

import java.text.SimpleDateFormat;

final class DateFormatMd extends ThreadLocal {
    
    @Override
    protected final Object initialValue() {
        return new SimpleDateFormat("MM-dd");
    }
}
