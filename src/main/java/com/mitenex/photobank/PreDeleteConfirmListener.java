/*
 * Handles PreDeleteDialog's positive button. When at least one vendor is chosen, it passes the
 * names, ids and root paths to the listener and closes the dialog; otherwise it shows a toast and
 * leaves the dialog open.
 */
package com.mitenex.photobank;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.mitenex.photobanklite.R;

class PreDeleteConfirmListener implements View.OnClickListener {
	
	final PreDeleteDialog dialog;

	PreDeleteConfirmListener(PreDeleteDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		if (dialog.selected.size() > 0){
			String[] names = new String[dialog.selected.size()];
			String[] ids = new String[dialog.selected.size()];
			
			dialog.selected.toArray(names);
			
			for (int i=0; i<dialog.selected.size(); i++){
				// Each id is looked up in the vendors map as a Long and sent as a decimal string,
				// so names[i] and ids[i] always describe the same vendor.
				ids[i] = ((Long)dialog.vendors.get(names[i])).toString();
			}
			
			
			Bundle args = new Bundle();
			args.putSerializable("selectedVendorsNames", names);
			args.putSerializable("selectedVendorsIds", ids);
			args.putStringArray("rootPaths", dialog.rootPaths);
			
			dialog.listener.onVendorsSelected(args);
			dialog.dismiss();
		} else {
			// Toast about no vendor selected
			Toast.makeText(dialog.getActivity(), dialog.getString(R.string.pre_delete_not_selected), Toast.LENGTH_SHORT).show();
		}
	}
	
}
