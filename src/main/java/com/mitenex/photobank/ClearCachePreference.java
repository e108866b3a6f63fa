/*
 * Confirmation dialog preference that, on the positive button, opens the disk image cache at the
 * directory and size given by ImageCacheParams, deletes it and shows a toast. An IOException is
 * only logged, so no toast appears then.
 */
package com.mitenex.photobank;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.mitenex.photobank.imaging.ImageCacheParams;
import com.mitenex.photobank.util.ToastHelper;
import com.mitenex.photobanklite.R;

import java.io.IOException;

public class ClearCachePreference extends DialogPreference {
    private static final String TAG = ClearCachePreference.class.getCanonicalName();

    public ClearCachePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClearCachePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (which == DialogInterface.BUTTON_POSITIVE) {
            try {
                final ImageCacheParams params = new ImageCacheParams(getContext());

                // Opened with app version 1 and one value per entry; delete() closes the cache and
                // removes its stored files, so the instance is not used afterwards.
                DiskLruCache cache = DiskLruCache.open(params.diskCacheDir, 1, 1, params.diskCacheSize);
                cache.delete();
                ToastHelper.show(getContext(), getContext().getString(R.string.toast_cache_cleared));

            } catch (IOException e) {
                Log.e(TAG, "Clearing disc cache error", e);
            }

        }

        // The superclass runs for every button so DialogPreference records which button closed the
        // dialog.
        super.onClick(dialog, which);
    }
}
