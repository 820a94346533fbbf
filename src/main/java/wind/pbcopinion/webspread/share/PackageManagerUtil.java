/*
 * Answers whether a package is installed by scanning the full installed list, with a device check
 * that reports two fixed package names as present.
 */
package wind.pbcopinion.webspread.share;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.List;

public class PackageManagerUtil {

    public static boolean isInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager.getInstalledPackages(0);
        for (int i = 0; i < packages.size(); i++) {
            // Case-insensitive match; a null packageName never matches here, and the method then
            // returns false.
            if (packages.get(i).packageName.equalsIgnoreCase(packageName))
                return true;
        }
        //荣耀PLK机型Android 6.0上将微信和QQ视为已安装
        if (Build.BRAND.contains("HONOR") && Build.BOARD.contains("PLK") && Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            // Reached only when the scan above found no match.
            if ("com.tencent.mm".equals(packageName) || "com.tencent.mobileqq".equals(packageName)) {
                return true;
            }
        }
        return false;
    }
}
