/*
 * Polling loop on the main activity's handler that reposts activity.checkRunnable every 2000 ms,
 * even while checkScheduled is false.
 */
package com.mitenex.photobank;

import android.os.AsyncTask;

import com.mitenex.photobank.settings.AppSettings;

class PollRunnable implements Runnable {
	final MainActivity activity;
	
	PollRunnable(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void run() {
		if (this.activity.checkScheduled){
			// check for terminated conditions
			boolean newSource = true;
			// consumeMediaSourceChanged runs only when the path is set and valid, so the change
			// flag is consumed only then; true makes the source count as new.
			if (this.activity.mediaSourcePath != null
					&& this.activity.isMediaSourceValid() 
					&& !AppSettings.getInstance()
						.consumeMediaSourceChanged()){
				newSource = false;
				if (this.activity.scanInProgress){
					// start fresh scan in background
					this.activity.scanInProgress = false;
					this.activity.startEnqueueScan();
				}
			}
			
			if (newSource){
				// A fresh DestinationPathTask is made each time, since an AsyncTask runs only
				// once, and none starts while one is pending or running.
				if (this.activity.tracker == null
						|| this.activity.tracker.getStatus() == AsyncTask.Status.FINISHED){
					this.activity.tracker = new DestinationPathTask(
							this.activity);
					this.activity.tracker.execute();
				}
			}
			
		} // if		
		// schedule next check in 2 seconds
		this.activity.handler.postDelayed(this.activity.checkRunnable, 2000);
	}
}
