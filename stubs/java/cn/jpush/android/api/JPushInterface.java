/*
 * Stand-in for the JPush SDK (cn.jpush.android.api), which is not served here. Written from the
 * app's callers (BraririaApplication): it only records the calls and never touches the network.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

/**
 * Push service entry point; this stand-in keeps the settings and logs initialisation.
 */
public class JPushInterface {

    private static final String TAG = "JPush";

    private static boolean debugMode;
    private static boolean initialized;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null");
        }
        initialized = true;
        Log.i(TAG, "init (stand-in, no push service), debug=" + debugMode);
    }
}
