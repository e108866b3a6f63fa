/*
 * Stop button handler for a cleanup. The stopping-cleanup message is stored in controlStatus and
 * shown before the request goes out. DeleteAllService then gets an intent carrying interrupt "T"
 * through startService. That call hands the intent to the service's onStartCommand and starts the
 * service if it is not already running.
 */
package com.mitenex.photobank;

import android.content.Intent;
import android.view.View;

import com.mitenex.photobank.components.MessageBuilder;
import com.mitenex.photobank.services.DeleteAllService;
import com.mitenex.photobanklite.R;

class StopCleanupClickListener implements View.OnClickListener {
	 final MainActivity activity;
	
	StopCleanupClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// inform user that stop initiated 
		this.activity.controlStatus = new MessageBuilder()
				.addInfo(this.activity.getResources().getString(
            			R.string.ctrl_btn_stopping_cleanup));
		this.activity.controlButton.show(this.activity.controlStatus);
		// call stop method in delete service
	    Intent intent = new Intent(this.activity, DeleteAllService.class);
	    intent.putExtra("interrupt", "T");
	    this.activity.startService(intent);	 
	}
}
