/*
 * Click handler that hands navigation to the ActivityNavigator singleton, calling openLog with the
 * main activity as the starting context.
 */
package com.mitenex.photobank;

import android.view.View;

import com.mitenex.photobank.util.ActivityNavigator;

/**
 * open log activity
 *
 */
class OverflowClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	OverflowClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// open Log activity
		ActivityNavigator.getInstance()
				.openLog(this.activity);	
	}
	
}
