/*
 * Alternates the main activity's two ad views. When initialState is true, the image ad shows and
 * the next run comes 8000 ms later; otherwise the ad view shows for 50000 ms. The flag flips after
 * each repost, so one cycle lasts 58 seconds.
 */
package com.mitenex.photobank;

import android.view.View;

class BlinkRunnable implements Runnable {
	final MainActivity activity;
	
	BlinkRunnable(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {            		
		// alternate between image ad and ad view
		if (this.activity.initialState){
	        this.activity.adView.setVisibility(View.GONE);
	        this.activity.adImageView.setVisibility(View.VISIBLE);
	        this.activity.handler.postDelayed(this.activity.blinkRunnable, 8000L);
		} else {
	        this.activity.adImageView.setVisibility(View.GONE);
	        this.activity.adView.setVisibility(View.VISIBLE);
	        this.activity.handler.postDelayed(this.activity.blinkRunnable, 50000L);
		} 		
		this.activity.initialState = this.activity.initialState ? false : true;
	}
}
