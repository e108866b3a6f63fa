package com.mitenex.photobank;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mitenex.photobank.util.ClickAction;
import com.mitenex.photobanklite.R;

/**
 * Opens the store link from an activity (MainActivity's link, and the ad image through
 * AdClickListener); same behaviour as ProLinkClickListener.
 */
class ProLinkAction implements ClickAction {
	final Activity activity;
	
	ProLinkAction(Activity activity){
		this.activity = activity;
	}

	@Override
	public void onClick() {
		Intent marketIntent = null;
		
		// Any failure, such as no app able to handle the link, shows a toast instead.
		try {
			marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(
	    			this.activity.getString(R.string.pro_link)));
			this.activity.startActivity(marketIntent);
		} catch(Exception e){
			Toast.makeText(this.activity, this.activity.getString(R.string.gp_not_installed), Toast.LENGTH_SHORT)
    	    	 .show();
		}
	}	
}
