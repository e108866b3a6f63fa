/*
 * Starts ReviewActivity from the main activity with an explicit intent and no extras, so
 * ReviewActivity falls back to recent false and vendorId -1.
 */
package com.mitenex.photobank;

import android.content.Intent;
import android.view.View;

class OpenReviewClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	OpenReviewClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.activity, 
				com.mitenex.photobank.ReviewActivity.class);
	    this.activity.startActivity(intent);
	}
	
}
