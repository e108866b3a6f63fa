/*
 * Settings screen that shows header-based preferences on Honeycomb and later, and on older
 * releases loads the flat preference list into a private shared preferences file. On that older
 * path it disables the media source entry while EnqueueFilesService or BackupFilesService is
 * running, and attaches a FolderPickerLauncher to it that receives activity results. The menu
 * keeps only about and log; about opens a dialog that onDestroy dismisses, and home finishes the
 * activity.
 */
package com.mitenex.photobank;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuInflater;
import com.mitenex.photobank.settings.FolderPickerLauncher;
import com.mitenex.photobank.util.ActivityNavigator;
import com.mitenex.photobank.services.BackupFilesService;
import com.mitenex.photobank.services.EnqueueFilesService;
import com.mitenex.photobanklite.R;

import java.util.List;

@SuppressWarnings("deprecation")
public class EditPreferencesActivity extends SherlockPreferenceActivity {

    private static final String TAG = EditPreferencesActivity.class.getCanonicalName();
    private FolderPickerLauncher mediaSourceHandler = null;
    private Dialog aboutDialog = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, whatever its request code, is passed to the folder picker launcher.
        mediaSourceHandler.handleResult(requestCode, resultCode, data);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onBuildHeaders(List<Header> target) {
        // Headers come from XML here; the flat list in onCreate is loaded only below Honeycomb.
        loadHeadersFromResource(R.xml.preference_headers, target);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            PreferenceManager preferenceManager = getPreferenceManager();
            // Name and mode are set before addPreferencesFromResource, so the loaded preferences
            // read and write this private file instead of the default one.
            preferenceManager.setSharedPreferencesName("com.mitenex.photobanklite.Prefs");
            preferenceManager.setSharedPreferencesMode(MODE_PRIVATE);

            addPreferencesFromResource(R.xml.preferences);
            CustomMediaSourcePreference mediaSourcePreference = (CustomMediaSourcePreference) findPreference("mediaSourcePreference");

            if (EnqueueFilesService.isRunning() || BackupFilesService.isRunning()) {
                // some files are still copying... halt any settings editing at the moment
                mediaSourcePreference.setEnabled(false);

            }

            // The launcher wraps the media source preference so a picked folder can be routed back
            // to it from onActivityResult.
            mediaSourceHandler = new FolderPickerLauncher(mediaSourcePreference);
            mediaSourceHandler.pickFolderFromActivity(this);
        }
        // Runs on every release; pressing the arrow arrives as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        new MenuInflater(this).inflate(R.menu.common, menu);
        menu.findItem(R.id.settings).setVisible(false); // return only 'about' and 'log'
        menu.findItem(R.id.delete).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    //--- DIALOGS ---*/


    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the about dialog does not outlive its window; any
        // failure is only logged.
        try {
            if (aboutDialog != null && aboutDialog.isShowing())
                aboutDialog.dismiss();
        } catch (Exception e) {
            Log.e(TAG, "Error during closing about dialog", e);
        }

        super.onDestroy();
    }

    /*--- MENU ---*/

    @Override
    public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            case android.R.id.home:

                finish();
                handled = true;
                break;

            case R.id.log:

                // Counts as handled only when openLog returns true; otherwise handled stays false.
                handled = ActivityNavigator.getInstance().openLog(this);
                break;

            case R.id.about:

                // Stored so onDestroy can dismiss it; choosing about again replaces the reference
                // with a new dialog.
                aboutDialog = ActivityNavigator.getInstance().createAboutDialog(this);
                aboutDialog.show();

                handled = true;
                break;

            default:
                // Items not matched above, such as menu entries added by the superclass, are left
                // to the superclass.
                handled = super.onOptionsItemSelected(item);

        }

        return handled;
    }

}
