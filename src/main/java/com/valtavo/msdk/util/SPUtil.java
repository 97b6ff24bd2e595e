/*
 * Thin wrappers over one private SharedPreferences file, holding flags the SDK keeps across
 * launches. Every write uses commit, which writes synchronously on the calling thread. Keys for a
 * role or a user are made by appending the role sign or username to a fixed prefix.
 */
package com.valtavo.msdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存：激活标志、渠道号、已上报角色、绑定手机不再提醒时间
 */
public class SPUtil {

	/**
	 * 与ParamUtil.getChannel读取的文件一致
	 */
	private static final String SP_NAME = "kwd_info";
	/**
	 * Stored values are found only under these exact names, so renaming a key loses what was saved
	 * under it.
	 */
	private static final String KEY_ACTIVATE = "xp_activate";
	private static final String KEY_CHANNEL = "xp_channel";
	private static final String KEY_ROLE = "xp_role_";
	private static final String KEY_NOT_REMIND_BIND_PHONE = "xp_not_remind_bind_phone_";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
	}

	public static boolean isActivate(Context context) {
		return sp(context).getBoolean(KEY_ACTIVATE, false);
	}

	public static void setActivate(Context context) {
		// Only ever stores true; no method here clears the activation flag.
		sp(context).edit().putBoolean(KEY_ACTIVATE, true).commit();
	}

	public static void setChannel(Context context, String channel) {
		sp(context).edit().putString(KEY_CHANNEL, channel).commit();
	}

	public static boolean isRoleExist(Context context, String roleSign) {
		// For example, roleSign "s1_r9" reads the key "xp_role_s1_r9". A role never stored reads
		// false.
		return sp(context).getBoolean(KEY_ROLE + roleSign, false);
	}

	public static void setRoleExist(Context context, String roleSign) {
		sp(context).edit().putBoolean(KEY_ROLE + roleSign, true).commit();
	}

	/**
	 * 记录用户选择不再提醒绑定手机的时间
	 */
	public static void setNotRemindBindPhone(Context context, String username) {
		// The value stored is the current time in milliseconds.
		sp(context).edit().putLong(KEY_NOT_REMIND_BIND_PHONE + username, System.currentTimeMillis()).commit();
	}

	/**
	 * 未选择过时返回0
	 */
	public static long getNotRemindBindPhone(Context context, String username) {
		return sp(context).getLong(KEY_NOT_REMIND_BIND_PHONE + username, 0);
	}

	public static void removeNotRemindBindPhone(Context context, String username) {
		sp(context).edit().remove(KEY_NOT_REMIND_BIND_PHONE + username).commit();
	}
}
