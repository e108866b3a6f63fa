package com.mitenex.photobank;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.mitenex.photobanklite.R;

/**
 * Shown by MainActivity.startBackup instead of a backup once the lite version's vendor limit is
 * reached: offers the full version's store page or closes.
 */
public class LimitReachedDialog extends DialogFragment {

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder
				.setTitle(R.string.limit_title)
				.setMessage(R.string.limit_message)
				.setPositiveButton(R.string.limit_full_version, new ProLinkClickListener(this))
				.setNegativeButton(R.string.limit_close, new DismissClickListener(this));

		return builder.create();
	}
}
