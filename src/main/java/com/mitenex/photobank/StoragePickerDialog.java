/*
 * Lists storage volumes from its arguments, skipping excluded paths, and routes each button or
 * item tap to a ListCallback host through small listener classes. The request code from the
 * arguments picks the title and decides whether a clear button appears; any code other than 0 or 1
 * makes onCreateDialog throw. The listener classes read storageItems, requestCode and listener
 * directly from this fragment.
 */
package com.mitenex.photobank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;

import com.mitenex.photobank.storage.StorageVolume;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobanklite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StoragePickerDialog extends DialogFragment {

	/**
	 * Set only when the host activity implements ListCallback.
	 */
	ListCallback listener = null;
	List storageItems = null;
	private List excludedPaths = null;
	/**
	 * Defaults to -1 when the arguments lack a request code, and onCreateDialog rejects that value
	 * with a RuntimeException.
	 */
	int requestCode = -1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof ListCallback) {
			this.listener = (ListCallback) activity;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		if (args != null) {
			storageItems = (ArrayList)args.getSerializable("storageItems");
			excludedPaths = (ArrayList)args.getSerializable("excludedPaths");
			requestCode = args.getInt("requestCode", -1);
		}

	} // onCreate

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Use the Builder class for convenient dialog construction
		List<CharSequence> str_items = new ArrayList<CharSequence>();
		// Maps each shown row to its index in storageItems, because excluded volumes leave gaps;
		// for example, with item 1 skipped, rows 0 and 1 map to 0 and 2.
		ArrayList<Integer> item_indexes = new ArrayList<Integer>();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		if (this.storageItems != null) {

			for (int i = 0; i < this.storageItems.size(); i++) {
				StorageVolume item = (StorageVolume) this.storageItems.get(i);
				
				// skip if excluded
				if (FileUtils.isExcluded(excludedPaths, new File(item.path))){
				  continue;
        }

				// A plain-path volume shows its path alone; other volumes show the label, with
				// free and total space on a second line.
				if (item.isPlainPath) {
					str_items.add(new SpannableString(item.path));
				} else {
					// spannable
					String info = String.format(getString(R.string.stats_info_verbose),
							item.stats.freeText,
							item.stats.totalText);

					SpannableString label = new SpannableString(item.label + "\n" + info);
					// Shrinks only the trailing info text to 75% size by spanning from the label
					// length minus the info length to the end.
					label.setSpan(new RelativeSizeSpan(0.75f), label.length() - info.length(), label.length(),
			    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					str_items.add(label);
				}
        
        
				item_indexes.add(i);
			}
		}
		
    int title = 0;
    
    if (this.requestCode == 0){
      title = R.string.pick_folder;
    } else if (this.requestCode == 1) {
      title = R.string.pick_mirror;
    } else {
      throw new RuntimeException("Invalid request code");
    }
		
		builder
				.setTitle(title)
				.setItems(str_items.toArray(new CharSequence[str_items.size()]), new StoragePickerItemListener(this, item_indexes))
				.setPositiveButton(R.string.custom_path, new StoragePickerCustomPathListener(this))
				.setNegativeButton(R.string.cancel, new StoragePickerCancelListener(this));

		// Only request code 1 gets a neutral button, so StoragePickerClearListener is reachable
		// only there.
		if (requestCode == 1) {
			builder.setNeutralButton(R.string.clear, new StoragePickerClearListener(this));
		}

		// Create the AlertDialog object and return it
		return builder.create();
	}
}
