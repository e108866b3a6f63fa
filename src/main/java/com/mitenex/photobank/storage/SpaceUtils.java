/*
 * Wraps the File space queries in methods marked for Gingerbread, so callers can reach them behind
 * an SDK check.
 */
package com.mitenex.photobank.storage;

import android.annotation.TargetApi;
import android.os.Build;

import java.io.File;

class SpaceUtils {
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getUsableSpace(File f) {
		return f.getUsableSpace();
	}
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static long getTotalSpace(File f) {
		return f.getTotalSpace();
	}
}
