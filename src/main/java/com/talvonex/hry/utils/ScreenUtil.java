/*
 * Reads screen metrics from resources: the status bar height comes from the platform dimen, or 0
 * when that resource is absent, and the width is in pixels.
 */
package com.talvonex.hry.utils;

import android.content.Context;

public class ScreenUtil {

    public static int getStateHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
