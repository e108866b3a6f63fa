/*
 * Puts the extras that Android's PreferenceActivity reads to hide its header list and show
 * SettingsFragment directly, and passes "preferences" under "resource" as the fragment's
 * arguments.
 */
package com.mitenex.photobank.util;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.mitenex.photobank.SettingsFragment;

class PreferenceHeaders {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void addHeaderlessExtras(Intent intent) {
        intent.putExtra(":android:no_headers", true);
        intent.putExtra(":android:show_fragment", SettingsFragment.class.getName());
        Bundle bundle = new Bundle();
        bundle.putString("resource",  "preferences");
        intent.putExtra(":android:show_fragment_args", bundle);
    }
}
