// Stand-in for LogUtils of the sohu common toolbox: debug logging through android.util.Log.
package com.android.sohu.sdk.common.toolbox;

import android.util.Log;

public class LogUtils {

    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String tag, String msg) {
        if (debugMode) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugMode) {
            Log.i(tag, msg);
        }
    }
}
