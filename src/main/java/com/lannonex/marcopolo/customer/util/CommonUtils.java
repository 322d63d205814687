/*
 * Static helpers for common Android tasks: reading the debuggable flag, measuring the default
 * display, hiding the soft keyboard, opening the dialer, and typed get, put and remove calls on
 * one private SharedPreferences file named "USER_PREFS". Every preference method opens that same
 * file, so all callers' keys share one namespace. Reading a key with a different type than it was
 * written with fails inside SharedPreferences. Writes use commit(), so they reach storage on the
 * calling thread before the method returns.
 */
package com.lannonex.marcopolo.customer.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class CommonUtils {
	public static boolean isDebug(Context ctx) {
		// Tests only the FLAG_DEBUGGABLE bit of the application flags; any other bits are masked
		// away.
		return ( ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE ) != 0;
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		// Fills dm in place from the default display; the width and height helpers each query
		// separately, so a rotation between two calls can make them disagree.
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.heightPixels;
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager)
				context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token comes from the view, so the view must be attached to a window; flag 0
		// hides the keyboard without extra conditions.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void startDialNumber(Context context, String phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// ACTION_DIAL only opens the dialer with the number filled in, so the user still starts
		// the call; the number is appended after "tel:" without escaping.
		callIntent.setData(Uri.parse("tel:" + phoneNumber));
		context.startActivity(callIntent);
	}

	@SuppressLint("CommitPrefEdits")
	public static void putSharedString(Context context, String valueTag, String value) {
		SharedPreferences sp = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(valueTag, value);
		editor.commit();
	}

	public static String getSharedString(Context context, String valueTag) {
		SharedPreferences sp = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		// The null default lets callers tell a key that was never stored from an empty string.
		return sp.getString(valueTag, null);
	}

	public static String getSharedString(Context context, String valueTag, String defaultValue) {
		SharedPreferences sp = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		return sp.getString(valueTag, defaultValue);
	}

	@SuppressLint("CommitPrefEdits")
	public static String removeSharedString(Context context, String valueTag) {
		SharedPreferences sp = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		// Reads before removing so the caller gets the deleted value, or null when the key was
		// absent.
		String result = sp.getString(valueTag, null);
		SharedPreferences.Editor editor = sp.edit();
		editor.remove(valueTag);
		editor.commit();
		return result;
	}

	@SuppressLint("CommitPrefEdits")
	public static void putSharedBoolean(Context context, String valueTag, boolean value) {
		SharedPreferences sp = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(valueTag, value);
		editor.commit();
	}

	public static boolean getSharedBoolean(Context context, String valueTag) {
		SharedPreferences sp = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		// Absent keys read as false.
		return sp.getBoolean(valueTag, false);
	}

	@SuppressLint("CommitPrefEdits")
	public static void putSharedLong(Context context, String valueTag, long value) {
		SharedPreferences sp = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(valueTag, value);
		editor.commit();
	}

	public static long getSharedLong(Context context, String valueTag, long defaultValue) {
		SharedPreferences sp = context.getSharedPreferences("USER_PREFS",
				Context.MODE_PRIVATE);
		return sp.getLong(valueTag, defaultValue);
	}
}
