/*
 * Click handler that starts a backup through the main activity only when BackupFilesService
 * reports it is not running, so taps during a running backup are ignored.
 */
package com.mitenex.photobank;

import android.view.View;

import com.mitenex.photobank.services.BackupFilesService;

class StartBackupClickListener implements View.OnClickListener {
	final MainActivity activity;
	
	StartBackupClickListener(MainActivity activity){
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (!BackupFilesService.isRunning()){
			this.activity.startBackup();
		}
	}
	
}
