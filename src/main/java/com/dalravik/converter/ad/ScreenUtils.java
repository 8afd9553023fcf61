/*
 * Reads the display metrics from the context's resources on each call and converts pixels to dp by
 * dividing by density.
 */
package com.dalravik.converter.ad;

import android.content.Context;
import android.util.DisplayMetrics;

/** Screen sizes for the ad slots. */
public class ScreenUtils {

    private static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidthPx(Context context) {
        return metrics(context).widthPixels;
    }

    public static int getScreenHeightPx(Context context) {
        return metrics(context).heightPixels;
    }

    /**
     * Example: 1080 px at density 3.0 gives 360 dp; the result is a float, not rounded.
     */
    public static float pxToDp(Context context, int px) {
        return px / metrics(context).density;
    }

    public static float getScreenWidthDp(Context context) {
        return pxToDp(context, getScreenWidthPx(context));
    }
}
