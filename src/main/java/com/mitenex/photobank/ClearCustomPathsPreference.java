/*
 * Confirmation dialog preference that, on the positive button, replaces the custom path list in
 * AppSettings with an empty array and shows a toast; other buttons change nothing.
 */
package com.mitenex.photobank;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.util.ToastHelper;
import com.mitenex.photobanklite.R;

public class ClearCustomPathsPreference extends DialogPreference {

    public ClearCustomPathsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearCustomPathsPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {

            // An empty array, not null, is passed to clear the list.
            AppSettings.getInstance().setCustomPaths(new String[0]);
            ToastHelper.show(getContext(), getContext().getString(R.string.toast_cleared_list));

        }

        // Called for every button so DialogPreference still records which one was pressed.
        super.onClick(dialog, which);
    }
}
