/*
 * Gives screen size in pixels, dp-to-px conversion and the status bar height. Instance methods
 * read the current display metrics on every call. getStatusBarHeight is static and uses system
 * resources, so it needs no instance.
 */
package com.brariria.imjczvat.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * 屏幕信息工具类（单例）。只保存application context，所以传入Activity也不会被持有。
 */
public class ScreenInfoUtil {
    private static ScreenInfoUtil screenInfoUtil;
    private Context context;

    private ScreenInfoUtil(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ScreenInfoUtil getInstance(Context context) {
        // Created on the first call only. The context passed in later calls is ignored.
        if (screenInfoUtil == null) {
            screenInfoUtil = new ScreenInfoUtil(context);
        }
        return screenInfoUtil;
    }

    private DisplayMetrics getDisplayMetrics() {
        return context.getResources().getDisplayMetrics();
    }

    /**
     * 屏幕宽度，单位px
     */
    public int getScreenWidth() {
        return getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度，单位px
     */
    public int getScreenHeight() {
        return getDisplayMetrics().heightPixels;
    }

    /**
     * dp转px，四舍五入
     */
    public int transformationDpToPixels(float dp) {
        // Adding 0.5 before truncating rounds to nearest. At density 1.5, 10 dp gives 15.5, which
        // becomes 15, and 11 dp gives 17.0, which becomes 17.
        return (int) (dp * getDisplayMetrics().density + 0.5f);
    }

    /**
     * 状态栏高度，单位px，取系统的status_bar_height；取不到时返回0
     */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        // getIdentifier returns 0 when the platform has no such dimen, which is the case the
        // ternary guards.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
