/*
 * Asks the package manager whether the device reports any camera at all.
 */
package com.brariria.imjczvat.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 手机硬件信息
 */
public class PhoneInfo {

    /**
     * 是否有可用的摄像头（前置或后置）
     */
    public static boolean haveCamera(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }
}
