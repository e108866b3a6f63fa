/*
 * Stand-in for the ad SDK's logger (the SDK is not served): a() logs at debug, b() an error.
 */
package com.google.ads.e;

import android.util.Log;

public class i {
	private static final String TAG = "Ads";

	public static void a(String message) {
		Log.d(TAG, message);
	}

	public static void b(String message, Throwable throwable) {
		Log.e(TAG, message, throwable);
	}
}
