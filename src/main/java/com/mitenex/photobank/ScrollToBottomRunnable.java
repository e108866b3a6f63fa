/*
 * Runnable that scrolls the log activity's scroll view all the way down with
 * fullScroll(FOCUS_DOWN).
 */
package com.mitenex.photobank;

import android.widget.ScrollView;

class ScrollToBottomRunnable implements Runnable {
	final LogViewActivity activity;
	
	ScrollToBottomRunnable(LogViewActivity activity){
		this.activity = activity;
	}
	
    @Override
    public void run() {
        activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
