package wind.pbcopinion.util.json;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

/**
 * Parses JSON text into a class with fastjson; empty or unparsable text gives null.
 */
public final class JsonUtil {

    public static <T> T fromJson(String text, Class<T> type) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return JSON.parseObject(text, type);
        } catch (Exception e) {
            return null;
        }
    }
}
