package com.mitenex.photobank;

import android.app.Activity;
import android.view.View;

/**
 * Click on the app's own ad image: opens the full version's store page as the Full Version link
 * does, or shows a toast when nothing can open it.
 */
class AdClickListener extends ProLinkAction implements View.OnClickListener {

	AdClickListener(Activity activity){
		super(activity);
	}

	@Override
	public void onClick(View v) {
		onClick();
	}
}
