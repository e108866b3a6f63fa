/*
 * Opens the pro_link string with an ACTION_VIEW intent, started through the LimitReachedDialog
 * fragment. Any exception, such as no app handling that link, is caught and shown as a short toast
 * on the fragment's activity instead.
 */
package com.mitenex.photobank;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.mitenex.photobanklite.R;

/**
 * open PRO version store page
 *
 */
class ProLinkClickListener implements DialogInterface.OnClickListener {
	final LimitReachedDialog dialog;
	
	ProLinkClickListener(LimitReachedDialog fragment){
		this.dialog = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		Intent marketIntent = null;

		try {
			String url = this.dialog.getString(R.string.pro_link);
			marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(
	    			url));
			this.dialog.startActivity(marketIntent);
		} catch(Exception e){
			Toast.makeText(this.dialog.getActivity(), this.dialog.getString(R.string.gp_not_installed), Toast.LENGTH_SHORT)
    	    	 .show();
		}
	}	
}
