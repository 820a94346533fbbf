/*
 * Small helpers that convert dp or sp to pixels with the screen density and parse longs without
 * throwing; each thread gets its own date formats.
 */
package wind.pbcopinion.util;

import android.text.TextUtils;

import java.text.SimpleDateFormat;

import wind.pbcopinion.screen.ScreenMetrics;

/**
 * 公用小工具集合
 */
public final class ViewUtils {
    private static final ThreadLocal<SimpleDateFormat> ymdFormat = new DateFormatYmd();               
    private static final ThreadLocal<SimpleDateFormat> hmFormat = new TimeFormatHm();
    private static final ThreadLocal<SimpleDateFormat> mdFormat = new DateFormatMd();
    
    
    public static int dpToPx(float dp) {
        // Adding 0.5 before truncation rounds: density 1.5 with 10 dp gives 15.5, so 15.
        return (int) (ScreenMetrics.density * dp + 0.5f);
    }

    public static int spToPx(float sp) {
        return (int) (ScreenMetrics.density * sp + 0.5f);
    }
    
    /**
     * Returns 0 for null, empty or unparsable text such as "12a".
     */
    public static long parseLongSafe(String str){
        long ret = 0;
        if(!TextUtils.isEmpty(str)){
            try{
                ret = Long.parseLong(str);
            }catch(Exception e){
            }
        }
        return ret;
    }
}
