/*
 * Background task that asks IncrementalLogDao for backed-up vendors. Back on the main thread, it
 * turns the cursor into a map and opens PreDeleteDialog with that map and the root paths, or shows
 * a toast when the map is empty. The dialog is also stored in the activity's preDeleteDialog
 * field.
 */
package com.mitenex.photobank;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobanklite.R;

import java.util.HashMap;

class QueryVendorsTask extends AsyncTask<Void, Void, Cursor> {
	final MainActivity activity;
	final String[] rootPaths;
	
	QueryVendorsTask(MainActivity activity, String [] rootPaths){
		this.activity = activity;
		this.rootPaths = rootPaths;
	}

	@Override
	protected Cursor doInBackground(Void ... nothing) {        		        	    				
		
		return queryVendors(nothing);
	}

	@Override	
	protected void onPostExecute(Cursor result) {        		        	    						
		showVendorDialog(result);
	}
	
	protected Cursor queryVendors(Void ... nothing){
		Cursor c = IncrementalLogDao.getInstance().queryBackedUpVendors();	
		// force the query to run in background
		c.getCount(); 
		
		return c;
	}
	
	protected void showVendorDialog(Cursor c){        		        	    				
		HashMap<String, Long> vendors = new HashMap<String, Long>();
		// Each row maps column 1's string to column 0's long; a repeated string keeps the value
		// from its last row.
		while (c.moveToNext()){
			vendors.put(c.getString(1), 
					c.getLong(0));
		}
		
		c.close();
		if (vendors.size() == 0){
			// no backup sets - show error
			Toast.makeText(this.activity, this.activity.getString(R.string.delete_no_backup), Toast.LENGTH_LONG)
                 .show();
		} else {

			// Showing through the support fragment manager can throw, for example after the
			// activity has saved its state. The exception is only logged as a warning, and no
			// dialog appears.
			try {
		      Bundle args = new Bundle();
		      args.putSerializable("vendors", vendors);
		      args.putStringArray("rootPaths", this.rootPaths);
			  // open delete vendor dialogue
		  	  this.activity.preDeleteDialog = new PreDeleteDialog();
		  	  this.activity.preDeleteDialog.setArguments(args);
		  	  this.activity.preDeleteDialog.show(this.activity.getSupportFragmentManager(), 
		  			  "SelectToDeleteFragment");				
			} catch(Exception e){
				// may fail if activity is finishing
				Log.w(MainActivity.logTag, "Can't show delete backupset dialog - probably activity is finishing");
			}				
		}
	}	
}
