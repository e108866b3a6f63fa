/*
 * Stop button handler for a backup. It first stores the stopping message in controlStatus and
 * shows it on the control button. Then it sends BackupFilesService an intent whose extra interrupt
 * is "T", through startService. startService delivers that intent to the service's onStartCommand,
 * starting the service if none is running.
 */
package com.mitenex.photobank;

import android.content.Intent;
import android.view.View;

import com.mitenex.photobank.components.MessageBuilder;
import com.mitenex.photobank.services.BackupFilesService;
import com.mitenex.photobanklite.R;

class StopBackupClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	StopBackupClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		// inform user that stop initiated 
		this.activity.controlStatus = new MessageBuilder()
				.addInfo(this.activity.getResources().getString(
            			R.string.ctrl_btn_stopping));
		this.activity.controlButton.show(this.activity.controlStatus);
		// call stop method in service
	    Intent intent = new Intent(this.activity, 
	    		BackupFilesService.class);
	    intent.putExtra("interrupt", "T");
	    this.activity.startService(intent);	    
	}
}
