/*
 * Dialog preference for choosing a custom media folder and whether it is active. onBindDialogView
 * fills the folder field and checkbox from AppSettings and wires the browse and toggle listeners.
 * setFolderPath puts a path into the field and, when it ends with DCIM, opens a second dialog
 * whose buttons go to CustomMediaSourceNameListener and CustomMediaSourceCancelListener. The
 * positive button writes the checkbox state and trimmed folder text back to AppSettings, and
 * onActivityDestroy dismisses any open DCIM dialog.
 */
package com.mitenex.photobank;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;

import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobanklite.R;

public class CustomMediaSourcePreference extends DialogPreference {
    private static final String TAG = CustomMediaSourcePreference.class.getCanonicalName();
    EditText folderText = null;
    CheckBox activeCheckBox = null;
    ImageButton browseButton = null;
    CustomMediaSourceCallback listener = null;
    private android.app.AlertDialog dcimDialog = null;

    public CustomMediaSourcePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.preference_media_source);
    }

    public void setListener(CustomMediaSourceCallback listener) {
        this.listener = listener;
    }

    /**
     * Needs the dialog view bound first, since folderText is set only in onBindDialogView. The
     * check is case-sensitive on the string end, so "/sdcard/DCIM" opens the prompt but
     * "/sdcard/DCIM/" does not.
     */
    public void setFolderPath(String path) {
        folderText.setText(path);
        if (path.endsWith("DCIM")) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            builder.setTitle(R.string.dcim_selected_dialog_title)
                    .setMessage(R.string.dcim_selected_body)
                    .setPositiveButton(R.string.dcim_selected_fix, new CustomMediaSourceNameListener(this, path))
                    .setNegativeButton(R.string.dcim_selected_no, new CustomMediaSourceCancelListener(this));

            // Kept in a field so onActivityDestroy can dismiss it if it is still showing.
            dcimDialog = builder.create();
            dcimDialog.show();
        }
    }

    @Override
    public void onActivityDestroy() {
        // Dismissing a window while its activity is going away can throw, so any exception is
        // logged instead of stopping the rest of the teardown.
        try {
            if (dcimDialog != null && dcimDialog.isShowing())
                dcimDialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error during forcing dialog closing", e);
        }

        super.onActivityDestroy();
    }

    @Override
    public void onBindDialogView(View view) {
        folderText = (EditText) view.findViewById(R.id.media_source_folder);
        folderText.setText(AppSettings.getInstance().getCustomMediaSource());
        browseButton = (ImageButton) view.findViewById(R.id.media_source_browse);
        browseButton.setOnClickListener(new CustomMediaSourceBrowseListener(this));

        activeCheckBox = (CheckBox) view.findViewById(R.id.media_source_active);
        activeCheckBox.setOnClickListener(new CustomMediaSourceToggleListener(this));
        // Set checked first and then clicked when the source is disabled, so the toggle listener
        // runs for the unchecked state; setChecked(false) alone would not call it.
        activeCheckBox.setChecked(true);
        if (!AppSettings.getInstance().isCustomMediaSourceEnabled()) {
            activeCheckBox.performClick();
        }

        super.onBindDialogView(view);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {

            // Relies on onBindDialogView having set activeCheckBox and folderText.
            boolean activated = activeCheckBox.isChecked();
            // Trimmed before saving, so "  /sdcard/Pics " is stored as "/sdcard/Pics".
            String sourceFolder = folderText.getText().toString().trim();
            AppSettings.getInstance().setCustomMediaSource(activated, sourceFolder);

        }

        super.onClick(dialog, which);
    }
}
