// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.http;

/** The callback types of SOHttpConnection. */
public class SOCallBack {

    /** Called on the main thread: one of onSuccess, onCodeError, onHttpError, then onFinished. */
    public interface SOCommonCallBack<T> {
        void onSuccess(T result);

        void onHttpError(Throwable ex, boolean isOnCallback);

        void onCodeError(CodeErrorException ex);

        void onFinished();
    }

    /** A reply whose HTTP status is not 200. */
    public static class CodeErrorException extends Exception {
        public CodeErrorException(int code, String message) {
            super("HTTP " + code + " " + message);
        }
    }
}
