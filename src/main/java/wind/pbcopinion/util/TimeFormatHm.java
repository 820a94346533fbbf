/*
 * Gives each thread its own SimpleDateFormat for 24-hour hour-minute text.
 */
package wind.pbcopinion.util;

import java.text.SimpleDateFormat;

final class TimeFormatHm extends ThreadLocal {
    
    @Override
    protected final Object initialValue() {
        return new SimpleDateFormat("HH:mm");
    }
}
