/*
 * Turns scan progress broadcasts into the main activity's control status, using three long extras
 * that are each 0 when absent. If there is no media at all, or no new files, a status message is
 * shown; otherwise the space check runs for the destination and mirror paths. Action buttons are
 * enabled on every branch.
 */
package com.mitenex.photobank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitenex.photobank.components.MessageBuilder;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobanklite.R;

class ProgressReceiver extends BroadcastReceiver {
	final MainActivity activity;
	
	ProgressReceiver(MainActivity activity){
		this.activity = activity;
	}

    @Override
    public void onReceive(Context context, Intent intent) {
      long newFiles = intent.getLongExtra("newFiles", 0L);
      long allFiles = intent.getLongExtra("allFiles", 0L);
      long requiredSize = intent.getLongExtra("requiredSize",0L);
      
      // allFiles is tested first, so an intent without extras, where both counts are 0, gives the
      // no-media message rather than the fresh one.
      if (allFiles == 0){
    	  this.activity.controlStatus = new MessageBuilder()
    				.addInfo(this.activity.getString(
        			R.string.ctrl_btn_no_media));
    	  this.activity.controlButton.show(this.activity.controlStatus);
      } else if (newFiles == 0){
    	  this.activity.controlStatus = new MessageBuilder()
  				.addInfo(this.activity.getString(
      			R.string.ctrl_btn_fresh));
    	  this.activity.controlButton.show(this.activity.controlStatus);

      }else {
    	  LongPair pair = new LongPair(this.activity, requiredSize, newFiles);
          this.activity.checkSpaceForFolders(pair, 
	    	  this.activity.getDestPath(),
			  this.activity.getMirrorPath()
	      );
          // consume change event
          if (!AppSettings.getInstance().isCustomMediaSourceEnabled()){
        	  AppSettings.getInstance().setDetectedMediaSource(this.activity.mediaSourcePath);
          }
      }
      // enabled backup button
      this.activity.enableActionButtons();
    }
}
