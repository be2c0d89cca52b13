/*
 * Checks network connectivity through ConnectivityManager and forwards stream closing to another
 * helper.
 */
package com.brariria.imjczvat.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.Closeable;

/**
 * 网络相关的工具类
 */
public class WebUtil {

    /**
     * 判断当前是否有可用的网络连接
     */
    public static boolean isConn(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, for example in airplane
        // mode, and that counts as not connected.
        return info != null && info.isConnected();
    }

    /**
     * 关闭流，传入null时不做任何事
     */
    public static void close(Closeable closeable) {
        // Only forwards the call, so closing behaves exactly as in MySDUtil2.close.
        MySDUtil2.close(closeable);
    }
}
