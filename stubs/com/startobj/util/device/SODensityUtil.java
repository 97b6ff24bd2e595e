// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

public class SODensityUtil {

    public static int dip2px(Context ctx, float dp) {
        return (int) (dp * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2dip(Context ctx, float px) {
        return (int) (px / ctx.getResources().getDisplayMetrics().density + 0.5f);
    }

    @SuppressWarnings("deprecation")
    public static int px2sp(Context ctx, float px) {
        return (int) (px / ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static boolean isScreenLandscape(Context ctx) {
        return ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Height in pixels of the navigation bar, from the system dimen; 0 when there is none. */
    public static int getVirtualBarHeigh(Context ctx) {
        Resources res = ctx.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
