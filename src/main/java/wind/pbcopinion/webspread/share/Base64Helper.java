/*
 * Converts Base64 text to a Bitmap and raw bytes to Base64 text, using Android's Base64 with
 * DEFAULT flags, whose encoded output carries line breaks.
 */
package wind.pbcopinion.webspread.share;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64Helper {
    /**
     * Returns null when the text is null, not valid Base64, or not a decodable image; exceptions
     * are printed, not thrown.
     */
    public static Bitmap decodeBase64StringToBitmap(String base64Str) {
        Bitmap bitmap = null;
        try {
            byte[] data = Base64.decode(base64Str, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static String encodeByteToBase64String(byte[] data) {
        byte[] bytes = Base64.encode(data, Base64.DEFAULT);
        return new String(bytes);
    }
}
