/*
 * JSONObject subclass whose string getters return an empty string for a missing or null key,
 * instead of throwing or returning the text "null".
 */
package com.valtavo.msdk.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 取值时缺省为空串的JSONObject
 */
public class XPJSONObject extends JSONObject {

	public XPJSONObject(String json) throws JSONException {
		super(json);
	}

	/**
	 * 取字符串，键不存在或为null时返回""
	 */
	public String getStringDef(String key) {
		// isNull is true both for an absent key and for JSONObject.NULL, which optString would
		// otherwise return as the text "null".
		return isNull(key) ? "" : optString(key, "");
	}

	/**
	 * flagKey的值等于expected时取valueKey的值，否则返回""
	 */
	public String getCompareStringDef(String flagKey, String valueKey, String expected) {
		// For example, flag "1", expected "1" gives the value under valueKey. Flag "0", or a
		// missing flag, gives "".
		return expected.equals(getStringDef(flagKey)) ? getStringDef(valueKey) : "";
	}
}
