/*
 * Stand-in for the ad SDK's argument check (the SDK is not served): a() refuses null.
 */
package com.google.ads.e;

public class g {
	public static void a(Object value) {
		if (value == null) {
			throw new NullPointerException();
		}
	}
}
