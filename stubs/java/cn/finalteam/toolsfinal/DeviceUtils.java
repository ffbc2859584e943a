// Replacement for toolsfinal's DeviceUtils (cn.finalteam.toolsfinal): device metrics.
package cn.finalteam.toolsfinal;

import android.app.Activity;
import android.content.res.Resources;

public class DeviceUtils {

    public static int getStatusBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
