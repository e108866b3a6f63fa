/*
 * Stand-in for the ad SDK's banner view (the SDK is not served and ad services are not rebuilt).
 * A plain view that a layout can hold: loadAd shows a fixed banner text, destroy clears it.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		setText("Ad banner");
	}

	public void destroy() {
		setText(null);
	}
}
