/*
 * Shows a multi-choice list of the vendor names taken from the argument map's keys and hands the
 * chosen ones to the host through VendorSelectionListener. The selected list is shared state:
 * PreDeleteChoiceListener edits it, PreDeleteConfirmListener reads it, and onSaveInstanceState
 * carries it across recreation. onCreate builds vendorNames and checked before onCreateDialog uses
 * them.
 */
package com.mitenex.photobank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;

import com.mitenex.photobanklite.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PreDeleteDialog extends DialogFragment {

	String[] rootPaths;
	/**
	 * Maps each vendor name to a Long id; the map's key iteration order sets the order of the
	 * items on screen.
	 */
	HashMap vendors;
	
	VendorSelectionListener listener = null;
	
	ArrayList selected = null;
	
	String[] vendorNames = null;
	private boolean[] checked = null;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement VendorSelectionListener or this cast throws
		// ClassCastException.
		this.listener = (VendorSelectionListener) activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState == null){
			selected = new ArrayList();
		} else {
			// After recreation the saved names are restored, so the check boxes reappear as the
			// user left them.
			selected = savedInstanceState.getStringArrayList("selected");
		}
		
		Bundle args = getArguments();
		if (args != null) {
		
			vendors = (HashMap)args.getSerializable("vendors");
			rootPaths = args.getStringArray("rootPaths");
			
			vendorNames = new String[vendors.keySet().size()];
			vendors.keySet().toArray(vendorNames);
			
			checked = new boolean[vendorNames.length];
			Arrays.fill(checked, false);
			// Each checked[i] mirrors whether vendorNames[i] is already selected; for example,
			// names {A, B} with selected [B] give {false, true}.
			for (int i = 0; i < checked.length; i++) checked[i] = selected.contains(vendorNames[i]);
		}

	} // onCreate
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
				.setTitle(getString(R.string.pre_delete_title))
				.setMultiChoiceItems(vendorNames, checked, new PreDeleteChoiceListener(this))
				.setPositiveButton(R.string.ok, new PreDeleteOkListener(this))
				.setNegativeButton(R.string.cancel, new PreDeleteCancelListener(this));
				

		return builder.create();
	} // onCreateDialog


	@Override
	public void onResume() {
    //By overriding onResume and setting the listener here, we can prevent the dialog from closing when
    //the button is clicked.
		super.onResume();
	    AlertDialog d = (AlertDialog) getDialog();
	    // By onResume the dialog has been shown, so getButton returns the real button rather than
	    // null.
	    Button b = d.getButton(AlertDialog.BUTTON_POSITIVE);
	    b.setOnClickListener(new PreDeleteConfirmListener(this));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		
		super.onSaveInstanceState(outState);
		
		if (selected != null){
			outState.putStringArrayList("selected", selected);
		}
		
	} // onSaveInstanceState
	
}
