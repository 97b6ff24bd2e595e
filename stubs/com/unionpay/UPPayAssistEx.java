// Stand-in for the UnionPay payment SDK: no wallet here, so it only logs and never pays.
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class UPPayAssistEx {
    private static final String TAG = "UPPayAssistEx";

    public static boolean checkWalletInstalled(Context context) {
        return false;
    }

    public static void installUPPayPlugin(Context context) {
        Log.i(TAG, "installUPPayPlugin: no UnionPay plugin here");
    }

    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Log.i(TAG, "startPay tn=" + tn + " mode=" + mode + ": unpaid, no UnionPay here");
    }
}
