// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.toast;

import android.content.Context;
import android.widget.Toast;

public class SOToastUtil {

    public static void toastShow(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }

    public static void toastShowLong(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_LONG).show();
    }
}
