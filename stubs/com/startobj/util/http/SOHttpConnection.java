// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Sends a request on a background thread and hands the outcome to the callback on the main thread. */
public class SOHttpConnection {

    private static final int TIMEOUT_MS = 8000;

    /** GET with the parameters appended to the URL. */
    public static void get(Context ctx, SORequestParams params, SOCallBack.SOCommonCallBack<String> callback) {
        send(false, params, callback);
    }

    /** POST with the parameters as an application/x-www-form-urlencoded body. */
    public static void post(Context ctx, SORequestParams params, SOCallBack.SOCommonCallBack<String> callback) {
        send(true, params, callback);
    }

    private static void send(final boolean post, final SORequestParams params,
                             final SOCallBack.SOCommonCallBack<String> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = 0;
                String body = null;
                Exception error = null;
                HttpURLConnection conn = null;
                try {
                    String query = params.getParamsStr();
                    String url = params.getUrl();
                    if (!post && query.length() > 0) {
                        url += (url.contains("?") ? "&" : "?") + query;
                    }
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(TIMEOUT_MS);
                    conn.setReadTimeout(TIMEOUT_MS);
                    conn.setUseCaches(false);
                    if (post) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(query.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    code = conn.getResponseCode();
                    body = code == 200 ? read(conn.getInputStream()) : conn.getResponseMessage();
                } catch (Exception e) {
                    error = e;
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                deliver(callback, code, body, error);
            }
        }).start();
    }

    private static void deliver(final SOCallBack.SOCommonCallBack<String> callback, final int code,
                                final String body, final Exception error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (error != null) {
                        callback.onHttpError(error, false);
                    } else if (code == 200) {
                        callback.onSuccess(body);
                    } else {
                        callback.onCodeError(new SOCallBack.CodeErrorException(code, body));
                    }
                } finally {
                    callback.onFinished();
                }
            }
        });
    }

    private static String read(InputStream in) throws java.io.IOException {
        try {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }
}
