/*
 * Sets a view's background through View.setBackground, a method only Jelly Bean and later
 * platforms have.
 */
package com.mitenex.photobank.imaging;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

class BackgroundCompat {
	/**
	 * The annotation only quiets the lint API check; running below Jelly Bean would still fail at
	 * this call.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static void setBackground(View view, Drawable background) {
		view.setBackground(background);
	}
}
