/*
 * Stores the remembered login as strings and booleans in the private swiLoginUser preferences,
 * separate from the swiUserAuth file that holds the session. Writes use commit, so they finish
 * before the call returns. Reads give null or false for keys that were never set.
 * SWIEditPwdActivity reads userName and rewrites password after a change.
 */
package com.renvarex.platform.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The remembered login ("remember me"), in the SDK's own preferences.
 */
public class SPManager {
	private static final String LOGIN_USER = "swiLoginUser";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(LOGIN_USER, Context.MODE_PRIVATE);
	}

	public static String getLoginUser(Context context, String key) {
		return getPreferences(context).getString(key, null);
	}

	public static void setLoginUser(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getLoginUserBoolean(Context context, String key) {
		return getPreferences(context).getBoolean(key, false);
	}

	public static void setLoginUserBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void clearLoginUser(Context context) {
		getPreferences(context).edit().clear().commit();
	}
}
