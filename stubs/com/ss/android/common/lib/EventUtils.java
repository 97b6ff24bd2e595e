// Stand-in for the Jrtt analytics SDK's event reporter: logs each event and keeps it in events.
package com.ss.android.common.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class EventUtils {
    private static final String TAG = "EventUtils";

    /** What would have been reported, oldest first. */
    public static final List<String> events = new ArrayList<String>();

    public static void setPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                   String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        record("purchase " + contentType + "," + contentName + "," + contentId + "," + contentNumber + ","
                + paymentChannel + "," + currency + "," + isSuccess + "," + currencyAmount);
    }

    public static void setRegister(String method, boolean isSuccess) {
        record("register " + method + "," + isSuccess);
    }

    private static synchronized void record(String event) {
        events.add(event);
        Log.i(TAG, event);
    }
}
