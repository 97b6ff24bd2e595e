// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.http;

/** The server answered with a code other than 0; the message is the server's msg. */
public class SOServertReturnErrorException extends Exception {

    public SOServertReturnErrorException(String msg) {
        super(msg);
    }
}
