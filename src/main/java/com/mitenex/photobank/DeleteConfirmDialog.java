package com.mitenex.photobank;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.mitenex.photobank.services.DeleteAllService;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobanklite.R;

import java.util.ArrayList;

/**
 * A {@link DialogFragment} that confirms a delete job by a gesture. If the
 * listener approves the request by returning true from {@link
 * DeleteConfirmListener#allowDelete() AllowDelete()}, it starts the
 * {@link DeleteAllService} and destroys itself.
 */
public class DeleteConfirmDialog extends DialogFragment
		implements
		android.gesture.GestureOverlayView.OnGesturePerformedListener {

	private static final String TAG = DeleteConfirmDialog.class
			.getCanonicalName();

	/**
	 * Loaded from R.raw.gestures and matched against every gesture drawn on the overlay.
	 */
	private GestureLibrary gestureLibrary;
	private String[] vendorIds;
	private String[] rootPaths;
	private String[] selectedVendorNames;

	/**
	 * Stays null when the host doesn't implement DeleteConfirmListener. The delete then goes ahead
	 * without asking.
	 */
	private DeleteConfirmListener deleteListener = null;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		gestureLibrary = GestureLibraries.fromRawResource(getActivity(),
				R.raw.gestures);

    // If it can't be loaded we log an error and dismiss the dialog, so no
    // further actions can be carried out.
		if (!gestureLibrary.load()) {
			Log.e(TAG, "Can't load gestures");
			dismiss();
		}

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof DeleteConfirmListener) {
			this.deleteListener = (DeleteConfirmListener) activity;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Keys written by PreDeleteConfirmListener. Without arguments all three arrays stay null.
		Bundle args = getArguments();
		if (args != null) {
			selectedVendorNames = args.getStringArray("selectedVendorsNames");
			vendorIds = args.getStringArray("selectedVendorsIds");
			rootPaths = args.getStringArray("rootPaths");
		}

	} // onCreate

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Null root because setView places the view into the dialog.
		View inflated = inflater.inflate(R.layout.delete_files_confirm, null);

		GestureOverlayView overlay = (GestureOverlayView) inflated
				.findViewById(R.id.gestures);

		overlay.addOnGesturePerformedListener(this);

		// The title lists the chosen vendor names joined by commas, e.g. "A,B".
		String title = String.format(getString(R.string.delete_title),
				FileUtils.join(selectedVendorNames, ","));

		// There is no positive button. Drawing a gesture is the only way to confirm.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
				.setTitle(title)
				.setView(inflated)
				.setNegativeButton(R.string.cancel,
						new DeleteConfirmCancelListener(this));

		return builder.create();
	} // onCreateDialog

	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		// Predictions come back best first, so index 0 is the strongest match.
		ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
		// We want at least one prediction
		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);
			// We want at least some confidence in the result
			if (prediction.score > 1.0) {

        // Any recognised gesture name counts. A listener that refuses closes the dialog without
        // deleting.
        if (deleteListener != null && !deleteListener.allowDelete()){
           dismiss();
        } else {
          // let's trigger delete
          FragmentActivity activity = this.getActivity();

          // The service gets vendor ids and root paths. Vendor names are used only for the title.
          Intent service = new Intent(activity, DeleteAllService.class);
          service.putExtra("vendorsIds", vendorIds);
          service.putExtra("rootPaths", rootPaths);
          activity.startService(service);

          // Dismissing right after the start means a second gesture cannot start the service
          // again.
          dismiss();
        }
        
			}
		}
	}
}
