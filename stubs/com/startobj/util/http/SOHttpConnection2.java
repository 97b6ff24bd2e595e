// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.http;

import android.content.Context;

/** Same contract as SOHttpConnection.post. */
public class SOHttpConnection2 {

    public static void post(Context ctx, SORequestParams params, SOCallBack.SOCommonCallBack<String> callback) {
        SOHttpConnection.post(ctx, params, callback);
    }
}
