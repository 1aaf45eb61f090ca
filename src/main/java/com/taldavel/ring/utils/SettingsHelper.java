/*
 * Reads and writes two string values in a private SharedPreferences file named by PREF_NAME: the
 * total ringtone count, kept as text, and the last search keyword. Each call opens the preferences
 * again, and each put commits synchronously before returning.
 */
package com.taldavel.ring.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsHelper {
	private static final String PREF_NAME  = "st";
	
	private static final String P_TOTALRT  = "totalSum";
	private static final String P_LASTKEYWORD  = "ltkw";
	
	///////////////////////////////////////
	// getter setter
	///////////////////////////////////////
	public static String getTotalRingtoneCount(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// Null when no count was ever stored, so callers can tell that apart from a stored value.
		return pref.getString(P_TOTALRT, null);
	}
	public static void putTotalRingtoneCount(Context ctx, String val) {
		SharedPreferences pref = ctx.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(P_TOTALRT, val);
		// commit writes on the calling thread and blocks until done, so the value is saved when
		// the method returns.
		edit.commit();
	}
	
	public static String getLastKeyword(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		// Falls back to an empty string rather than null when no keyword was saved.
		return pref.getString(P_LASTKEYWORD, "");
	}
	public static void putLastKeyword(Context ctx, String val) {
		SharedPreferences pref = ctx.getSharedPreferences(
				PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(P_LASTKEYWORD, val);
		edit.commit();
	}
}
