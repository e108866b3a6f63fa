package com.mitenex.photobank;

import android.view.View;

/**
 * Swaps the ad view and ad image on each run. The image stays 8 seconds and the view 50 seconds
 * before blinkRunnable runs again.
 */
class BlinkTask implements Runnable {
		final ReviewActivity activity;

		BlinkTask (ReviewActivity activity) {
			this.activity = activity;
		}

        @Override
        public void run() {
            if ( activity.visible ) {
                activity.adView.setVisibility(View.GONE);
                activity.adImage.setVisibility(View.VISIBLE);
                activity.handler.postDelayed(activity.blinkRunnable, 8000);
            }
            else {
                activity.adImage.setVisibility(View.GONE);
                activity.adView.setVisibility(View.VISIBLE);
                activity.handler.postDelayed(activity.blinkRunnable, 50000);
            }
            activity.visible = ! activity.visible;
        }

    }
