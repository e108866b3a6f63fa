/*
 * Wraps Editor.apply(), which updates memory at once and writes to disk asynchronously.
 * AppSettings calls it only after its SDK check.
 */
package com.mitenex.photobank.settings;

import android.annotation.TargetApi;
import android.content.SharedPreferences.Editor;
import android.os.Build;

class PrefsApplier {
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static void applyEditor(Editor editor) {
		editor.apply();
	}
}
