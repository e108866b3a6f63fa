package com.mitenex.photobank.storage;

import android.annotation.TargetApi;

import java.io.File;

/**
 * Holds the API 9 File calls. getStorageInfo reaches them only on Gingerbread or later.
 */
class SpaceUtils {
	@TargetApi(9)
	public static long getUsableSpace(File f) {
		return f.getUsableSpace();
	}
	@TargetApi(9)
	public static long getTotalSpace(File f) {
		return f.getTotalSpace();
	}
}
