// Replacement of the missing util library com.startobj.util, written from its callers' use.
package com.startobj.util.http;

import org.json.JSONException;
import org.json.JSONObject;

/** Splits a server reply {"code":0,"msg":"...","data":...}. */
public class SOJsonMapper {

    /**
     * Returns {msg, data as JSON text ("" when missing), code as text}; an empty array for an empty
     * reply. Throws SOServertReturnErrorException with the server's msg when code is not 0.
     */
    public static String[] fromJson(String reply) throws JSONException, SOServertReturnErrorException {
        if (reply == null || reply.trim().length() == 0) {
            return new String[0];
        }
        JSONObject o = new JSONObject(reply);
        String msg = o.optString("msg");
        String code = o.optString("code");
        if (!"0".equals(code)) {
            throw new SOServertReturnErrorException(msg);
        }
        Object data = o.opt("data");
        return new String[]{msg, data == null || data == JSONObject.NULL ? "" : data.toString(), code};
    }
}
