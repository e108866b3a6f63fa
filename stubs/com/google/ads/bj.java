/*
 * Stand-in for the ad SDK's adapter holder that src/main/java/com/google/ads/bk.java reads
 * (the SDK is not served): h() tells whether an adapter is held, f() names it, g_3 is the adapter.
 */
package com.google.ads;

class bj {
	interface Adapter {
		void a();
	}

	Adapter g_3;

	boolean h() {
		return g_3 != null;
	}

	String f() {
		return g_3 == null ? null : g_3.getClass().getName();
	}
}
