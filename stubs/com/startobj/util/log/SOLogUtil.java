// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.log;

import android.util.Log;

/** Logs to android.util.Log when the call asks for it or mDebug is on. */
public class SOLogUtil {

    public static boolean mDebug;

    public static void d(String tag, String msg, boolean show) {
        if (show || mDebug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg, boolean show) {
        if (show || mDebug) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, boolean show) {
        if (show || mDebug) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
