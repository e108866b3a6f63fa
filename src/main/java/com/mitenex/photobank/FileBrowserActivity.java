/*
 * Lets the user browse directories and return one chosen directory to the calling activity as its
 * result. On a fresh start the current directory comes from the startDir intent extra, then
 * external storage, then the filesystem root; after recreation it and the excluded paths are read
 * back from the saved bundle. Each change of directory goes through navigateTo, which starts a new
 * DirectoryLoadTask and refreshes the path label and up button, but drops the request while the
 * previous load is still running. confirmSelection rejects excluded folders, and also unwritable
 * ones when onlyWritable is set, before finishing with RESULT_OK. onCreate has to bind the buttons
 * before updateDisplay, which dereferences upButton.
 */
package com.mitenex.photobank;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.mitenex.photobank.util.ActivityNavigator;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobank.util.ToastHelper;
import com.mitenex.photobanklite.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Allows selection of a directory.
 */

public class FileBrowserActivity extends SherlockFragmentActivity implements AdapterView.OnItemClickListener {

    /**
     * Null until onCreate resolves or restores it; every load, display refresh and selection check
     * reads this directory.
     */
    File currentDir = null;
    /**
     * Raw list from the caller's excludedPaths extra, possibly null when no extra was sent; it is
     * only passed to FileUtils.isExcluded and saved back into the bundle.
     */
    List excludedPaths = null;
    ArrayAdapter adapter;

    /**
     * Most recent load; navigateTo checks its status so that two loads never run at once.
     */
    private DirectoryLoadTask loadTask = null;

    private ImageButton upButton = null;
    private ImageButton okButton = null;
    private ImageButton cancelButton = null;

    /**
     * Determine start dir from parameters and environment.
     */
    private void resolveStartDir() {

        //try to get it from intent
        String startDirIntent = getIntent().getStringExtra("com.mitenex.photobank.startDir");
        // A missing or empty extra skips straight to the fallbacks below.
        if (startDirIntent != null && startDirIntent.length() > 0) {
            File file = new File(startDirIntent);
            // A path that does not exist, is not a directory or cannot be read is ignored without
            // notice, and the fallbacks decide instead.
            if (file.exists() && file.isDirectory() && file.canRead()) {
                currentDir = file;
            }
        }

        //still no, get from environment
        if (currentDir == null) {
            File sdcardDir = Environment.getExternalStorageDirectory();
            if (sdcardDir.isDirectory() && sdcardDir.canRead()) {
                currentDir = sdcardDir;
            } else {
                // Last resort, taken with no readability check: the root, "/" on Android.
                currentDir = new File(File.separator);
            }
        }
    }

    /**
     * The path is not checked again on restore; if the bundle has no "currentDir" key, currentDir
     * keeps its previous value.
     */
    private void restoreCurrentDir(Bundle savedInstanceState) {
        String dirPath = savedInstanceState.getString("currentDir");
        if (dirPath != null) {
            currentDir = new File(dirPath);
        }
    }

    /**
     * Navigate to and display the given directory, or to the parent directory if null.
     */
    void navigateTo(File dir) {

        // Only allow changing dir if file loading is NOT in progress otherwise risk problems
        if (loadTask == null || loadTask.getStatus() == AsyncTask.Status.FINISHED) {
            // A null argument means "go up"; at the root getParentFile returns null, so navigateUp
            // leaves currentDir unchanged and the same directory is loaded again.
            if (dir == null) {
                navigateUp();
            } else {
                setCurrentDir(dir);
            }
            // Also runs when the directory did not change, which reloads the listing.
            loadFiles();
            updateDisplay();
        }
    }

    /**
     * Asynchronously load files from current dir and update display.
     *
     */
    private void loadFiles() {
        // A new task is created on every call because an AsyncTask instance can be executed only
        // once; currentDir is its single parameter.
        loadTask = new DirectoryLoadTask(this);
        loadTask.execute(new File[] { currentDir });
    }

    /**
     * Sets the current directory.
     *
     * @param dir The directory.
     */
    private void setCurrentDir(File dir) {
        this.currentDir = dir;
    }

    private void createAdapter() {
        // The adapter starts with an empty item list.
        adapter = new FileBrowserAdapter(this, this, R.layout.file_browser_row, R.id.file_name, new ArrayList<FileBrowserItem>());
    }

    private void setupListView() {
        final ListView lv = (ListView) findViewById(R.id.file_listview);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
    }

    private void navigateUp() {
        File parent = currentDir.getParentFile();
        if (parent != null) {
            currentDir = parent;
        }
    }

    private void updateDisplay() {
        //do not allow to move up if at root
        upButton.setEnabled(!currentDir.getAbsolutePath().equals(File.separator));
        final String absPath = currentDir.getAbsolutePath();
        TextView tv = (TextView) findViewById(R.id.current_dir);
        tv.setText(absPath);
    }

    /**
     * Both checks show a toast and return, so the activity stays open until an allowed folder is
     * confirmed.
     */
    final void confirmSelection() {
        //check if selected not one of excluded paths
        if (FileUtils.isExcluded(excludedPaths, currentDir)) {
            ToastHelper.show(this, this.getString(R.string.toast_not_this_folder));
            return;
        }
        //check if writable when required
        if (getIntent().getBooleanExtra("com.mitenex.photobank.onlyWritable", false) && !currentDir.canWrite()) {
            ToastHelper.show(this, this.getString(R.string.toast_not_writable));
            return;
        }
        final Intent intent = new Intent();
        // The caller reads the absolute path from the selectedDir extra.
        intent.putExtra("com.mitenex.photobank.selectedDir", currentDir.getAbsolutePath());
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Must run before updateDisplay, since updateDisplay uses upButton.
     */
    private void bindButtons() {
        upButton = (ImageButton) findViewById(R.id.up_button);
        upButton.setOnClickListener(new ReloadListener(this));

        okButton = (ImageButton) findViewById(R.id.ok_button);
        okButton.setOnClickListener(new ParentClickListener(this));

        cancelButton = (ImageButton) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new ActionClickListener(this));
    }



    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_browser);

        //load things
        createAdapter();
        // A null bundle means a fresh start, so the intent decides; otherwise the saved state wins
        // over the intent.
        if (savedInstanceState == null) {
            resolveStartDir();
            excludedPaths = (List) getIntent().getSerializableExtra( "com.mitenex.photobank.excludedPaths" );
        } else {
            restoreCurrentDir(savedInstanceState);
            excludedPaths = (List) savedInstanceState.getSerializable( "excludedPaths" );

        }

        loadFiles();
        bindButtons();
        setupListView();
        updateDisplay();

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate folder creation menu only if not restricted to selecting a folder
        if (!getIntent().getBooleanExtra("com.mitenex.photobank.onlySelectFolder", false)) {
            // The new_dir item exists only when this menu is inflated, so onlySelectFolder hides
            // folder creation.
            new MenuInflater(this).inflate(R.menu.file_browser, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
        // The clicked row's name is resolved against currentDir; rows that are not directories are
        // ignored.
        FileBrowserItem item = (FileBrowserItem) adapter.getItemAtPosition(position);
        if (!item.isUpEntry()) {
            String selectedName = item.getName();
            File sel = new File(currentDir, selectedName);
            // Navigate into the sub-directory
            if (sel.isDirectory()) {
                // An unreadable subdirectory shows the path-not-exists toast and stays out of
                // navigation.
                if (!sel.canRead()) {
                    //can not read
                    ToastHelper.show(this, getResources()
                            .getString(R.string.toast_path_not_exists));
                } else {
                    navigateTo(sel);
                }

            }
        } else {
            //otherwise just emulate clicking up button
            upButton.performClick();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items also return true, and super is never called.
        boolean handled = true; //simplify logic by assuming true and preset here
        switch (item.getItemId()) {
            case android.R.id.home:
                handled = ActivityNavigator.getInstance().cancel(this);
                break;
            case R.id.new_dir:
                // The same EditText instance goes to the dialog and to CreateFolderListener.
                EditText editText = new EditText(this);
                new AlertDialog.Builder(this)
                        .setTitle(R.string.new_dir)
                        .setView(editText)
                        .setPositiveButton(android.R.string.ok, new CreateFolderListener(this, editText))
                        .setNegativeButton(android.R.string.cancel, new FolderDialogCancelListener(this))
                        .show();
                break;
            default:
                break;
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (currentDir != null) {
            // Stores getPath rather than the absolute path; restoreCurrentDir rebuilds the File
            // from that string.
            savedInstanceState.putString("currentDir", currentDir.getPath());
        }
        if (excludedPaths != null) {
            // The list arrived through getSerializableExtra or getSerializable, so the cast to
            // Serializable holds.
            savedInstanceState.putSerializable("excludedPaths", (Serializable) excludedPaths);
        }
    }

   
}
