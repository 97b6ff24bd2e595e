// Stand-in for the Unity engine's side of the bridge: keeps and logs what the game would receive.
package com.norvevan.crazystudio;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityHelper {
    private static final String TAG = "UnityHelper";

    /** Every callback the game received, as "id:data", oldest first. */
    public static final List<String> received = new ArrayList<String>();
    /** Every callback id the game released, oldest first. */
    public static final List<Integer> released = new ArrayList<Integer>();

    public static synchronized void CallbackFunction(int id, String data) {
        received.add(id + ":" + data);
        Log.i(TAG, "CallbackFunction " + id + ": " + data);
    }

    public static synchronized void ReleaseFunction(int id) {
        released.add(id);
        Log.i(TAG, "ReleaseFunction " + id);
    }
}
