// Stand-in for the Jrtt analytics SDK's agent: logs what would be reported and keeps it in events.
package com.ss.android.common.applog;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TeaAgent {
    private static final String TAG = "TeaAgent";

    /** What would have been reported, oldest first. */
    public static final List<String> events = new ArrayList<String>();

    public static void init(TeaConfig config) {
        record("init appName=" + config.appName + ", channel=" + config.channel + ", aid=" + config.aid);
    }

    public static void onResume(Context context) {
        record("onResume " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        record("onPause " + context.getClass().getName());
    }

    private static synchronized void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
