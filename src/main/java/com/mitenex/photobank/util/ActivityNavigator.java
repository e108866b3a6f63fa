/*
 * Helper that activities call to navigate between screens and to keep the delete menu item in step
 * with background work. It can go back to MainActivity, open the preferences or log screen, show
 * the about dialog, or cancel the current activity with a result. Only one instance is created, on
 * the first getInstance call, and cloning is refused. Each navigation method returns true
 * unconditionally.
 */
package com.mitenex.photobank.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.mitenex.photobank.AboutDialogFragment;
import com.mitenex.photobank.EditPreferencesActivity;
import com.mitenex.photobank.LogViewActivity;
import com.mitenex.photobank.MainActivity;
import com.mitenex.photobank.loader.SettingsState;
import com.mitenex.photobank.services.BackupFilesService;
import com.mitenex.photobank.services.DeleteAllService;
import com.mitenex.photobank.services.EnqueueFilesService;
import com.mitenex.photobanklite.R;

public class ActivityNavigator {

    private static ActivityNavigator instance = null;

    private ActivityNavigator() {
    }

    /**
     * Creates the instance on the first call and hands back that same object on every later call.
     */
    public static ActivityNavigator getInstance() {
        if (instance == null) { instance = new ActivityNavigator();}
        return instance;
    }

    /**
     * Delete is enabled only when none of the backup, delete-all and enqueue services is running
     * and the settings name a destination folder. Null settings disable it, and a menu without the
     * delete item is left as it is.
     */
    public void updateDeleteMenuItem(Menu menu, SettingsState currentSettings) {
        MenuItem deleteItem = menu.findItem(R.id.delete);
        if (deleteItem != null) {
            deleteItem.setEnabled((!BackupFilesService.isRunning())
                    && (!DeleteAllService.isRunning())
                    && (!EnqueueFilesService.isRunning()) && (currentSettings != null)
                    && (currentSettings.destFolder != null));
        }
    }

    public boolean goToMain(Activity activity) {
        Intent intent = new Intent(activity,
                MainActivity.class);
        // CLEAR_TOP removes any activities above an existing MainActivity in the task, and
        // finish() then closes the calling activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    public boolean showAbout(FragmentActivity activity) {
        AboutDialogFragment aboutFragment = new AboutDialogFragment();
        aboutFragment.show(activity.getSupportFragmentManager(), "AboutFragment");
        return true;
    }

    public boolean cancel(Activity activity) {
        Intent newIntent = new Intent();
        // Reports RESULT_CANCELED with an empty intent to whichever activity started this one for
        // a result, then closes it.
        activity.setResult(Activity.RESULT_CANCELED, newIntent);
        activity.finish();
        return true;
    }

    public Dialog createAboutDialog(Activity activity) {
        return AboutDialogFragment.createAboutDialog(activity);
    }

    /**
     * Throwing here stops the single instance from being copied through clone().
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public boolean openPreferences(Activity activity) {
        Intent intent = new Intent(activity, EditPreferencesActivity.class);
        // On Honeycomb and newer, when the suppressHeader resource is true, extra values make the
        // preferences screen open its settings page directly and skip the header list.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) && (activity.getResources().getBoolean(R.bool.suppressHeader))) {
            PreferenceHeaders.addHeaderlessExtras(intent);
        }
        activity.startActivity(intent);
        return true;
    }

    public boolean openLog(Activity activity) {
        // Built from the application context rather than from the activity itself.
        Intent intent = new Intent(activity.getApplicationContext(), LogViewActivity.class);
        activity.startActivity(intent);
        return true;
    }
}
