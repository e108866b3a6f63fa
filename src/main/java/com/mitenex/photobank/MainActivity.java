/*
 * Runs the app's main screen: it loads a SettingsState through a loader, shows the destination and
 * mirror folders with their storage stats, and drives a single ControlButton whose MessageBuilder
 * content reflects scan, backup or cleanup state. User actions start EnqueueFilesService,
 * BackupFilesService or the delete flow (QueryVendorsTask, then DeleteConfirmDialog), and progress
 * comes back through local broadcast receivers that are registered in onResume and unregistered in
 * onPause. The state shared by these methods is storageState, controlStatus and the control
 * button's tag, a LongPair holding the scanned size in bytes (first) and file count (second),
 * which feeds both the space checks and the backup intent. storageState stays null until
 * onLoadFinished delivers it, so folder paths read as null before that. Across configuration
 * changes, display text, source path, status and tag survive through a retained PathState.
 */
package com.mitenex.photobank;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.Loader;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.ads.AdView;
import com.mitenex.photobank.components.ControlButton;
import com.mitenex.photobank.components.FolderTextView;
import com.mitenex.photobank.components.MessageBuilder;
import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.loader.SettingsLoader;
import com.mitenex.photobank.loader.SettingsState;
import com.mitenex.photobank.services.BackupFilesService;
import com.mitenex.photobank.services.DeleteAllService;
import com.mitenex.photobank.services.EnqueueFilesService;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.storage.StorageManager;
import com.mitenex.photobank.storage.StorageStats;
import com.mitenex.photobank.storage.StorageVolume;
import com.mitenex.photobank.util.ActivityNavigator;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobank.util.LinkSpans;
import com.mitenex.photobanklite.R;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Responsible for UI state of the main Activity
 * Displays the backup destination folder and mirror folder.
 * Navigation allows scanning for media sources, selection of the backup destination folder,
 * selection of the mirror folder, and display of backup status.
 */
public class MainActivity extends SherlockFragmentActivity
        implements LoaderManager.LoaderCallbacks<SettingsState>,
        ListCallback, VendorSelectionListener, DeleteConfirmListener
{
    /**
     * Log tag taken from StorageManager's canonical name, so messages logged here appear under
     * that class's tag.
     */
    static final String logTag = StorageManager.class.getCanonicalName();

    /**
     * Ids passed to MessageBuilder.addButton and mapped to listeners in onCreate; START and
     * CONNECT both map to primaryClickListener.
     */
    static final int BUTTON_START = 1;
    static final int BUTTON_STOP = 2;
    static final int BUTTON_DETAILS = 3;
    static final int BUTTON_CONNECT = 4;
    static final int BUTTON_DELETE = 5;
    /**
     * Sentinel for pendingRequestCode; any real picker code is 0 or 1, so -1 cannot clash.
     */
    private final int NO_REQUEST = -1;

    /**
     * Holds the picker slot (0 destination, 1 mirror) whose file browser was cancelled, so
     * onResume can reopen the picker for that slot once.
     */
    private int pendingRequestCode = NO_REQUEST;

    private FolderTextView destFolderView = null;
    private FolderTextView mirrorFolderView = null;
    private ImageButton destBrowseButton = null;
    /**
     * The single status widget; besides the message it carries a tag, the LongPair from the last
     * scan, which startBackup and every space check read back.
     */
    ControlButton controlButton = null;
    private ImageButton reviewButton = null;

    /**
     * Source folder sent to both the scan and backup services; restored from PathState after a
     * configuration change.
     */
    String mediaSourcePath = null;
    private File mediaSourceDir;

    /**
     * Message currently shown on controlButton; onResume inspects it with hasProgress/hasMessage,
     * and it is retained across configuration changes.
     */
    MessageBuilder controlStatus = null;
    /**
     * True while checkRunnable has been posted; stops onStorageStateLoaded from posting a second
     * copy, and onPause clears it when the callbacks are removed.
     */
    boolean checkScheduled = false;

    /**
     * Null until the loader delivers and again after onLoaderReset; most methods test it before
     * use.
     */
    private SettingsState storageState = null;
    DestinationPathTask tracker = null;
    Handler handler = null;

    /**
     * True when onCreate found a retained PathState; onStorageStateLoaded then keeps the restored
     * message unless it shows progress.
     */
    private boolean restoredFromState = false;
    /**
     * Set in onResume when the restored message names a scan or stop in progress even though no
     * service is running.
     */
    boolean scanInProgress = false;
    PreDeleteDialog preDeleteDialog = null;
    private DeleteConfirmDialog deleteDialog = null;
    private StoragePickerDialog folderPickerDialog = null;

    boolean initialState = true;
    ImageView adImageView = null;
    AdView adView = null;

    /**
     * Each listener is built once with this activity; primaryClickListener serves both the Start
     * and Connect buttons.
     */
    private View.OnClickListener primaryClickListener = new StartBackupClickListener(this);
    private View.OnClickListener deleteClickListener = new StopCleanupClickListener(this);
    private View.OnClickListener stopClickListener = new StopBackupClickListener(this);
    private View.OnClickListener detailsClickListener = new OverflowClickListener(this);

    /**
     * Posted to handler in onResume and removed in onPause.
     */
    Runnable blinkRunnable = new BlinkRunnable(this);

    /**
     * Posted whenever a destination is known, guarded by checkScheduled, and removed in onPause.
     */
    Runnable checkRunnable = new PollRunnable(this);

    /**
     * Each receiver listens for its service's BROADCAST action via LocalBroadcastManager only
     * between onResume and onPause.
     */
    private BroadcastReceiver enqueueReceiver = new ProgressReceiver(this);

    private BroadcastReceiver backupReceiver = new CopyStatusReceiver(this);

    private BroadcastReceiver deleteAllReceiver = new DeleteStatusReceiver(this);

    /**
     * Shows the number and size of the found files with a start button.
     */
    private void showSpaceFoundStatus(long fileCount, long totalSize, Object tag)
    {
        // ctrl_btn_found receives the file count followed by the formatted byte size.
        String countSize = String.format(getString(R.string.ctrl_btn_found),
                fileCount, FileUtils.formatByteCount(totalSize, true));

        controlStatus =
                new MessageBuilder()
                        .addInfo(countSize)
                        .addButton(getString(R.string.ctrl_btn_btn_start), BUTTON_START);

        // The LongPair travels as the button tag, so a later Start tap can pass the same count and
        // size to the backup service.
        controlButton.showWithTag(controlStatus, tag);
    }

    /**
     * Shows the number and size of the found files with a warning about the missing space.
     */
    private void showNoSpaceStatus(long fileCount, long totalSize, Object tag, BackupTarget target)
    {
        String countSize = String.format(getString(R.string.ctrl_btn_found),
                fileCount, FileUtils.formatByteCount(totalSize, true));

        // No Start button is added here, so a backup cannot be started from this message.
        controlStatus = new MessageBuilder().addInfo(countSize);

        // A target other than the three values leaves only the count line.
        if(target == BackupTarget.DEST)
        {
            controlStatus.addWarning(getString(R.string.ctrl_btn_no_space_dest));
        }
        else if(target == BackupTarget.MIRROR)
        {
            controlStatus.addWarning(getString(R.string.ctrl_btn_no_space_mirror));
        }
        else if(target == BackupTarget.BOTH)
        {
            controlStatus.addWarning(getString(R.string.ctrl_btn_no_space_both));
        }

        controlButton.showWithTag(controlStatus, tag);
    }

    /**
     * Compares the scanned size (sizeFilePair.first) with free bytes on the destination and, if
     * set, the mirror. With no destination neither branch runs, both flags stay false and the BOTH
     * warning is shown. Example: 3 GB to copy, destination 10 GB free, no mirror, gives the Start
     * button.
     */
    void checkSpaceForFolders(LongPair sizeFilePair, String destFolder, String mirrorFolder)
    {
        boolean destHasSpace = false;
        boolean mirrorHasSpace = false;

        // Without a mirror the mirror counts as having room, so only the destination decides.
        if(destFolder != null && mirrorFolder == null)
        {
            StorageStats mainStats = StorageManager.getInstance().getStorageInfo(new File(destFolder));
            destHasSpace = mainStats.availBytes >= sizeFilePair.first;
            mirrorHasSpace = true;
        }

        if(destFolder != null && mirrorFolder != null)
        {
            StorageStats mainStats = StorageManager.getInstance().getStorageInfo(new File(destFolder));
            StorageStats mirrorStats = StorageManager.getInstance().getStorageInfo(new File(mirrorFolder));

            // have to be careful of same drive issue
            if(mainStats.availBytes == mirrorStats.availBytes)
            {
                // might have folders in separate locations but on same drive?
                Log.w(logTag, "Dest folder and mirror are on the same drive.");
                // Equal free counts are taken to mean one drive shared by both copies, so each
                // gets half. Example: 10 GB free and 6 GB to copy gives 5 GB per folder, both fail
                // and BOTH is shown; with 12 GB free each gets 6 GB and both pass.
                long availPerFolder = mainStats.availBytes / 2;
                boolean hasSpace = availPerFolder >= sizeFilePair.first;
                destHasSpace = hasSpace;
                mirrorHasSpace = hasSpace;
            }
            else
            {
                destHasSpace = mainStats.availBytes >= sizeFilePair.first;
                mirrorHasSpace = mirrorStats.availBytes >= sizeFilePair.first;
            }
        }

        if(destHasSpace && mirrorHasSpace)
        {
            showSpaceFoundStatus(sizeFilePair.second, sizeFilePair.first, sizeFilePair);
        }
        else
        {
            // Both short gives BOTH, only the destination short gives DEST, otherwise only the
            // mirror is short, giving MIRROR.
            BackupTarget target = (!destHasSpace && !mirrorHasSpace)? BackupTarget.BOTH : (!destHasSpace)? BackupTarget.DEST : BackupTarget.MIRROR;
            showNoSpaceStatus(sizeFilePair.second, sizeFilePair.first, sizeFilePair, target);
        }
    }

    /**
     * Shows the raw path for plain-path volumes and the label otherwise; null clears both text and
     * stats.
     */
    private void updateDestFolderView(StorageVolume mainFolder)
    {
        if(mainFolder == null)
        {
            destFolderView.setStorageStats(null);
            destFolderView.setText("");
        }
        else
        {
            destFolderView.setStorageStats(mainFolder.stats);
            destFolderView.setText((mainFolder.isPlainPath)? mainFolder.path : mainFolder.label);
        }
    }
    /**
     * Accepts null (clear), a String message (italic, no stats) or a StorageVolume; any other type
     * leaves the view unchanged.
     */
    private void updateMirrorFolderView(Object mirrorFolder)
    {
        if(mirrorFolder == null)
        {
            mirrorFolderView.setTypeface(android.graphics.Typeface.DEFAULT);

            mirrorFolderView.setStorageStats(null);
            mirrorFolderView.setText("");
        }
        else if(mirrorFolder instanceof String)
        {
            // accept default unavailable message
            mirrorFolderView.setTypeface(android.graphics.Typeface.create(android.graphics.Typeface.DEFAULT, android.graphics.Typeface.ITALIC));

            mirrorFolderView.setStorageStats(null);
            mirrorFolderView.setText((String)mirrorFolder);
        }
        else if(mirrorFolder instanceof StorageVolume)
        {
            StorageVolume storageVolume = (StorageVolume)mirrorFolder;
            mirrorFolderView.setTypeface(android.graphics.Typeface.DEFAULT);

            mirrorFolderView.setStorageStats(storageVolume.stats);
            mirrorFolderView.setText((storageVolume.isPlainPath)? storageVolume.path : storageVolume.label);
        }
    }

    private void setActionsEnabled(boolean isEnabled)
    {
        // onPrepareOptionsMenu re-checks the Delete item against the current state.
        supportInvalidateOptionsMenu();
    }

    /**
     * Must run before onItemChosen assigns storageState.destFolder, because it detects the first
     * choice by getDestPath() still being null; later choices do nothing here.
     */
    private void onFirstDestSelected(StorageVolume newFolder)
    {
        if(getDestPath() == null && newFolder != null)
        {
            enableActionButtons();
            showConnectStatus();

            // Flag set before posting so a following load does not post the check again.
            checkScheduled = true;
            handler.post(checkRunnable);
        }
    }

    /**
     * Does nothing while a backup runs. The mirror picker (code 1) opens only once a destination
     * exists; code 0 always opens. Items list saved folders before storages and is empty when the
     * state has not loaded.
     */
    final void showFolderPicker(int requestCode)
    {
        if(BackupFilesService.isRunning()) return;

        if(requestCode != 1 || getDestPath() != null)
        {
            List<StorageVolume> items = new ArrayList<StorageVolume>();
            if (storageState != null)
            {
                items.addAll(storageState.folders);
                items.addAll(storageState.storages);
            }

            folderPickerDialog = new StoragePickerDialog();

            Bundle args = new Bundle();
            // ArrayList is Serializable; buildExcludedPaths may return null, which is stored as a
            // null extra.
            args.putSerializable("storageItems", (Serializable) items);
            args.putInt("requestCode", requestCode);
            args.putSerializable("excludedPaths", (Serializable) buildExcludedPaths(requestCode));

            folderPickerDialog.setArguments(args);
            folderPickerDialog.show(getSupportFragmentManager(), "FolderPickerFragment");
        }
    }

    /**
     * True only for an existing, readable directory that lists at least one entry; list()
     * returning null or any thrown exception gives false. mediaSourceDir is reassigned on each
     * call as a side effect.
     */
    final boolean isMediaSourceValid()
    {
        boolean isValid = false;
        if (mediaSourcePath != null)
        {
            try
            {
                mediaSourceDir = new File(mediaSourcePath);
                if (mediaSourceDir.exists() && mediaSourceDir.isDirectory() && mediaSourceDir.canRead())
                {
                    String[] children = mediaSourceDir.list();
                    if (children != null && children.length > 0)
                    {
                        isValid = true;
                    }
                }
            }
            catch (Exception e)
            {
                Log.e(logTag, "Validating media source error", e);
            }
        }

        return isValid;
    }

    /**
     * The media source is always excluded; for the mirror (code 1) the current destination is
     * excluded too, so the mirror cannot be set to it. Example: source /a, destination /b gives
     * [/a, /b] for code 1 and [/a] for code 0; no source and code 0 gives null.
     */
    private List buildExcludedPaths(int requestCode)
    {
        // exclude source and destination folder
        // if the source folder could be determined initially
        List<File> excludedPaths = new ArrayList<File>();

        if(mediaSourcePath != null)
        {
            excludedPaths.add(new File(mediaSourcePath));
        }

        if(requestCode == 1 && getDestPath() != null)
        {
            excludedPaths.add(new File(getDestPath()));
        }

        // Returns null instead of an empty list.
        return (excludedPaths.size() > 0)? excludedPaths : null;
    }

    /**
     * The scan service is started in both branches, including with a null mediaSource extra; only
     * a known source switches the UI into scanning mode.
     */
    final void startEnqueueScan()
    {
        if(mediaSourcePath == null)
        {
            controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_connect));
        }
        else
        {
            controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_scanning));
            setScanningUi();
        }

        controlButton.show(controlStatus);

        Intent intent = new Intent(this, EnqueueFilesService.class);
        intent.putExtra("mediaSource", mediaSourcePath);
        startService(intent);
    }

    /**
     * Ignored without a destination or while a delete runs. With two or more non-camera vendors
     * recorded, a non-cancelable limit dialog appears instead of the backup.
     */
    final void startBackup()
    {
        if(getDestPath() == null || DeleteAllService.isRunning()) return;

        final IncrementalLogDao dao = IncrementalLogDao.getInstance();
        final int vendorCount = dao.nonCameraVendorCount;
        if(vendorCount >= 2)
        {
            LimitReachedDialog dialog = new LimitReachedDialog();
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "LimitationReachedFragment");
        }
        else
        {
            Intent intent = new Intent(this, BackupFilesService.class);
            intent.putExtra("mediaSource", mediaSourcePath);
            intent.putExtra("destFolder", getDestPath());
            // Mirror path may be null when no mirror is set.
            intent.putExtra("mirrorFolder", getMirrorPath());
            Object destTag = controlButton.getTag();

            // With no scan result in the tag, the files and size extras are omitted.
            if (destTag != null && destTag instanceof LongPair)
            {
                LongPair sizeFile = (LongPair) destTag;
                intent.putExtra("files", sizeFile.second);
                intent.putExtra("size", sizeFile.first);
            }

            startService(intent);

            // Switches the button to a progress line with Stop, which fires stopClickListener.
            controlStatus =
                    new MessageBuilder()
                            .addProgress(getResources().getString(R.string.ctrl_btn_progress_copy))
                            .addButton(getResources().getString(R.string.ctrl_btn_btn_stop), BUTTON_STOP);

            controlButton.show(controlStatus);

            setScanningUi();
        }
    }

    /**
     * Both return null until the settings state has loaded.
     */
    final String getDestPath()
    {
        return (storageState != null && storageState.destFolder != null)? storageState.destFolder.path : null;
    }

    final String getMirrorPath()
    {
        return (storageState != null && storageState.mirrorFolder != null)? storageState.mirrorFolder.path : null;
    }

    /**
     * Re-enables destination browsing and review and re-prepares the menu after a scan or at
     * startup.
     */
    final void enableActionButtons()
    {
        destBrowseButton.setEnabled(true);
        setActionsEnabled(true);
        reviewButton.setEnabled(true);
    }

    /**
     * During scan or backup, review stays available while the destination cannot be changed.
     */
    private void setScanningUi()
    {
        // disable destination selector
        destBrowseButton.setEnabled(false);
        setActionsEnabled(false);
        reviewButton.setEnabled(true);
    }

    /**
     * The reverse of scanning mode: during cleanup the destination can be browsed but review is
     * off.
     */
    private void setCleanupUi()
    {
        destBrowseButton.setEnabled(true);
        setActionsEnabled(true);

        reviewButton.setEnabled(false);
    }

    private void enableDestBrowse()
    {
        destBrowseButton.setEnabled(true);
    }

    final void showConnectStatus()
    {
        controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_connect));
        controlButton.show(controlStatus);
    }

    /**
     * Re-reads free space for each selected folder and redraws its view; does nothing before the
     * state loads.
     */
    final void refreshFolderStats()
    {
        if(storageState != null)
        {
            if(storageState.destFolder != null)
            {
                storageState.destFolder.refreshStats();
                destFolderView.setStorageStats(storageState.destFolder.stats);
                destFolderView.invalidate();
            }
            if(storageState.mirrorFolder != null)
            {
                storageState.mirrorFolder.refreshStats();
                mirrorFolderView.setStorageStats(storageState.mirrorFolder.stats);
                mirrorFolderView.invalidate();
            }
        }
    }

    /**
     * Collects the destination then the mirror path (zero, one or two entries) and hands them to
     * QueryVendorsTask; returning true marks the menu item handled.
     */
    private boolean deleteAllFiles()
    {
        List<String> destinationPaths = new ArrayList<String>();
        if(storageState != null)
        {
            if(storageState.destFolder != null)
            {
                destinationPaths.add(storageState.destFolder.path);
            }
            if(storageState.mirrorFolder != null)
            {
                destinationPaths.add(storageState.mirrorFolder.path);
            }
        }
        String[] pathArray = new String[destinationPaths.size()];
        destinationPaths.toArray(pathArray);

        QueryVendorsTask vendorTask = new QueryVendorsTask(this, pathArray);
        vendorTask.execute(new Void[0]);
        return true;
    }

    /**
     * Opens FileBrowserActivity limited to writable folders, starting at the slot's current folder
     * and hiding the excluded paths; ignored before the state loads.
     */
    @Override
    public void onSelected(int requestCode)
    {
        if(storageState != null)
        {
            Intent intent = new Intent(getApplicationContext(), FileBrowserActivity.class);
            intent.putExtra("com.mitenex.photobank.onlyWritable", true);

            // The picker's request code is reused as the activity request code. Any code other than
            // 0 or 1 throws.
            if(requestCode == 0)
            {
                intent.putExtra("com.mitenex.photobank.startDir", getDestPath());
                intent.putExtra("com.mitenex.photobank.excludedPaths", (Serializable) buildExcludedPaths(0));
            }
            else if(requestCode == 1)
            {
                intent.putExtra("com.mitenex.photobank.startDir", getMirrorPath());
                intent.putExtra("com.mitenex.photobank.excludedPaths", (Serializable) buildExcludedPaths(1));
            }
            else
            {
                throw new RuntimeException("Invalid request code");
            }

            startActivityForResult(intent, requestCode);
        }
    }

    /**
     * The vendor bundle becomes the confirm dialog's arguments unchanged.
     */
    @Override
    public void onVendorsSelected(Bundle vendorList)
    {
        deleteDialog = new DeleteConfirmDialog();
        deleteDialog.setArguments(vendorList);
        deleteDialog.show(getSupportFragmentManager(), "DeleteAllFiles");
    }

    /**
     * Applies the loaded backup folder and mirror folder state.
     */
    public void onStorageStateLoaded(Loader<SettingsState> loader, SettingsState state)
    {
        // The previous state separates the first delivery (null) from reloads; only a first
        // delivery with a destination resets the buttons and status.
        SettingsState lastState = storageState;
        // set storage list
        storageState = state;

        if(storageState.destFolder == null)
        {
            // no destination selection yet
            controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_select_dest));
            controlButton.show(controlStatus);

            enableDestBrowse();
        }
        else if(lastState == null) // exclude screen orientation changes
        {
            // On first delivery, a running service sets the matching mode: cleanup mode for
            // delete, scanning mode for scan or backup.
            if(EnqueueFilesService.isRunning() || BackupFilesService.isRunning() || DeleteAllService.isRunning())
            {
                // here if process in background
                if(DeleteAllService.isRunning())
                {
                    setCleanupUi();
                }
                else
                {
                    setScanningUi();
                }
            }
            else
            {
                // A fresh start always shows the connect message; after a configuration change a
                // restored message such as the found-files count is kept unless it shows progress.
                if(!restoredFromState || controlStatus.hasProgress())
                {
                    showConnectStatus();
                }

                enableActionButtons();
            }
        }
        else
        {
            // On reloads only the menu state is refreshed, and not while a scan or backup runs.
            if(EnqueueFilesService.isRunning() || BackupFilesService.isRunning() || DeleteAllService.isRunning())
            {
                if(DeleteAllService.isRunning())
                {
                    setActionsEnabled(storageState.loaded);
                }
            }
            else
            {
                setActionsEnabled(storageState.loaded);
            }
        }

        // Starts polling once a destination is known, unless a check is already posted.
        if(!checkScheduled && state.destFolder != null)
        {
            checkScheduled = true;
            handler.post(checkRunnable);
        }

        updateDestFolderView(storageState.destFolder);

        // Without a mirror the view shows the unavailable message in italic.
        updateMirrorFolderView((storageState.mirrorFolder != null)? storageState.mirrorFolder : getString(R.string.mirror_unavailable));

        // Reruns the space check against the newly loaded folders when a scan result is held.
        if(controlButton.getTag() != null)
        {
            checkSpaceForFolders((LongPair)controlButton.getTag(), getDestPath(), getMirrorPath());
        }
    }

    /**
     * Plain-path picks are added to recent storages. Code 0 saves the destination and code 1 the
     * mirror through AppSettings, then the view and, if a scan result exists, the space status
     * update.
     */
    @Override
    public void onItemChosen(StorageVolume selectedFolder, int requestCode)
    {
        if(storageState != null)
        {
            if(selectedFolder.isPlainPath)
            {
                StorageManager.getInstance().addRecentStorage(storageState.storages, selectedFolder);
            }

            if(requestCode == 0)
            {
                AppSettings.getInstance().setDestinationFolder(selectedFolder.path);
                onFirstDestSelected(selectedFolder);
                storageState.destFolder = selectedFolder;

                // update mirror folder if it is equal to new destination
                if(storageState.mirrorFolder != null)
                {
                    // Uses the mirror's exclusion list, source plus new destination, so a mirror
                    // that FileUtils.isExcluded matches against them is cleared and saved as
                    // empty.
                    if(FileUtils.isExcluded(buildExcludedPaths(1), new File(storageState.mirrorFolder.path)) )
                    {
                        AppSettings.getInstance().setMirrorFolder("");
                        storageState.mirrorFolder = null;
                        updateMirrorFolderView(storageState.mirrorFolder);
                    }
                }

                // update dest selection
                updateDestFolderView(storageState.destFolder);
            }
            else if(requestCode == 1)
            {
                AppSettings.getInstance().setMirrorFolder(selectedFolder.path);
                storageState.mirrorFolder = selectedFolder;
                // update mirror selection
                updateMirrorFolderView(storageState.mirrorFolder);
            }
            else
            {
                throw new RuntimeException("Invalid request code");
            }

            // check to see if target has enough space
            if(controlButton.getTag() != null)
            {
                checkSpaceForFolders((LongPair)controlButton.getTag(), getDestPath(), getMirrorPath());
            }
        }
    }

    /**
     * Check running services for delete all files operation
     */
    @Override
    public boolean allowDelete()
    {
        // When no scan or backup runs, switches the UI into cleanup mode before returning true;
        // otherwise returns false and leaves the UI as is.
        boolean allowDelete = false;
        // allow delete if no scan running and no backup running
        if(!EnqueueFilesService.isRunning() && !BackupFilesService.isRunning())
        {
            controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_inprogress_cleanup));
            controlButton.show(controlStatus);

            setCleanupUi();

            allowDelete = true;
        }
        return allowDelete;
    }
    /**
     * If item 1 selected, then unset mirror folder.
     * Backup folder cannot be removed once selected.
     */
    @Override
    public void onRemoved(int requestCode)
    {
        // Codes other than 1 are ignored. storageState is dereferenced without a check, so this
        // must follow a completed load.
        if(requestCode == 1)
        {
            AppSettings.getInstance().setMirrorFolder("");
            storageState.mirrorFolder = null;
            updateMirrorFolderView(storageState.mirrorFolder);

            // check to see if target has enough space
            if(controlButton.getTag() != null)
            {
                checkSpaceForFolders((LongPair)controlButton.getTag(), getDestPath(), getMirrorPath());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 is the destination and 1 is the mirror, matching the code passed to
        // startActivityForResult in onSelected.
        if(requestCode == 0 || requestCode == 1)
        {
            if(resultCode == RESULT_OK)
            {
                // On RESULT_OK, data is expected to carry the chosen folder path, which is wrapped
                // in a new StorageVolume.
                String selectedFolder = data.getStringExtra("com.mitenex.photobank.selectedDir");
                onItemChosen(new StorageVolume(selectedFolder), requestCode);
            }
            else if(resultCode == RESULT_CANCELED)
            {
                // onActivityResult runs before onResume, so the stored code is picked up there and
                // the picker reopens for the same slot.
                pendingRequestCode = requestCode; // track original request
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        // Created before any post; onResume and the load callbacks use it.
        handler = new Handler();

        scanInProgress = false;

        destFolderView = (FolderTextView)findViewById(R.id.dest_folder);
        mirrorFolderView = (FolderTextView)findViewById(R.id.mirror_folder);
        destBrowseButton =(ImageButton)findViewById(R.id.dest_folder_browse);
        reviewButton = (ImageButton)findViewById(R.id.button_review);

        // Both stay disabled until the settings load decides which actions apply.
        destBrowseButton.setEnabled(false);
        reviewButton.setEnabled(false);

        adImageView = (ImageView)findViewById(R.id.myAdView);
        adImageView.setOnClickListener(new AdClickListener(this));

        adView = (AdView)findViewById(R.id.adView);
        com.google.ads.AdRequest request = new com.google.ads.AdRequest();
        adView.loadAd(request);
        controlButton = (ControlButton)findViewById(R.id.control_button);

        // Links each button id that MessageBuilder can show to its click handler.
        controlButton.setButtonListener(BUTTON_START, primaryClickListener);
        controlButton.setButtonListener(BUTTON_STOP, stopClickListener);
        controlButton.setButtonListener(BUTTON_DELETE, deleteClickListener);
        controlButton.setButtonListener(BUTTON_DETAILS, detailsClickListener);
        controlButton.setButtonListener(BUTTON_CONNECT, primaryClickListener);

        String getFullVersion = getString(R.string.get_full_sugestion);
        SpannableString spannableTxt = new SpannableString(getFullVersion);
        // Shrinks the whole full-version text to 0.75 of normal size; the "Full Version" substring
        // then becomes a link that runs ProLinkAction.
        spannableTxt.setSpan(new RelativeSizeSpan(0.75f), 0, spannableTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        TextView textView = (TextView)findViewById(R.id.lock_info);

        textView.setText(spannableTxt);
        LinkSpans.addClickableSpan(textView, "Full Version", new ProLinkAction(this));

        // Non-null only after a configuration change. Texts, source path and tag are restored, and
        // a running service overrides the saved message, checked in the order backup, delete,
        // scan.
        PathState oldState = (PathState)getLastCustomNonConfigurationInstance();
        if(oldState != null)
        {
            destFolderView.setText(oldState.destFolderText);
            mirrorFolderView.setText(oldState.mirrorFolderText);
            mediaSourcePath = oldState.mediaSourcePath;
            controlButton.setTag(oldState.sizeFileTag);

            if(BackupFilesService.isRunning())
            {
                controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_inprogress));
            }
            else if(DeleteAllService.isRunning())
            {
                controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_inprogress_cleanup));
            }
            else if(EnqueueFilesService.isRunning())
            {
                controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_scanning));
            }
            else
            {
                controlStatus = oldState.controlStatus;
            }

            restoredFromState = true;
        }
        else
        {
            if(BackupFilesService.isRunning())
            {
                controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_inprogress));
            }
            else if(DeleteAllService.isRunning())
            {
                controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_inprogress_cleanup));
            }
            else if(EnqueueFilesService.isRunning())
            {
                controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_scanning));
            }
            else
            {
                // Fresh start with nothing running shows the initial message.
                controlStatus = new MessageBuilder().addInfo(getString(R.string.ctrl_btn_init));
            }
            restoredFromState = false;
        }

        controlButton.show(controlStatus);

        destBrowseButton.setOnClickListener(new ScanClickListener(this));
        reviewButton.setOnClickListener(new OpenReviewClickListener(this));
        ActionBar bar = getSupportActionBar();
        bar.setHomeButtonEnabled(false);

        // Loader id 0; its results arrive in onLoadFinished, which forwards to
        // onStorageStateLoaded.
        getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<SettingsState> onCreateLoader(int id, Bundle args)
    {
        return new SettingsLoader(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.common, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy()
    {
        // The ad view is destroyed before the activity's own teardown.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(Loader<SettingsState> settingsLoader, SettingsState settingsState)
    {
        onStorageStateLoaded(settingsLoader, settingsState);
    }

    @Override
    public void onLoaderReset(Loader<SettingsState> settingsLoader)
    {
        // After reset, getDestPath and getMirrorPath return null and the null-guarded methods
        // become no-ops.
        storageState = null;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls see the newest one.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean result = false;
        switch (item.getItemId())
        {
            case R.id.log:
                result = ActivityNavigator.getInstance().openLog(this);
                break;
            case R.id.settings:
                result = ActivityNavigator.getInstance().openPreferences(this);
                break;
            case R.id.delete:
                result = deleteAllFiles();
                break;
            case R.id.about:
                result = ActivityNavigator.getInstance().showAbout(this);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onPause()
    {
        // Cleared so onResume or a later load can post the check again.
        checkScheduled = false;
        handler.removeCallbacks(checkRunnable);
        handler.removeCallbacks(blinkRunnable);

        // Receivers come off here and go back on in onResume, so broadcasts are handled only while
        // the screen is in front.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(enqueueReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(backupReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deleteAllReceiver);

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The delete item is updated from storageState, which may still be null.
        ActivityNavigator.getInstance().updateDeleteMenuItem(menu, storageState);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(pendingRequestCode != NO_REQUEST)
        {
            // Copied and reset before the call so the picker reopens only once per cancel.
            int requestCode = pendingRequestCode;
            pendingRequestCode = NO_REQUEST;
            showFolderPicker(requestCode);
        }

        IntentFilter localFilter = new IntentFilter("com.mitenex.photobank.services.EnqueueFilesService.BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(enqueueReceiver, localFilter);

        localFilter = new IntentFilter("com.mitenex.photobank.services.BackupFilesService.BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(backupReceiver, localFilter);

        localFilter = new IntentFilter("com.mitenex.photobank.services.DeleteAllService.BROADCAST");
        LocalBroadcastManager.getInstance(this).registerReceiver(deleteAllReceiver, localFilter);

        // With no service running: a stale progress message is replaced by the connect message,
        // while a restored scanning or stopping message sets scanInProgress.
        if(storageState != null
                && !EnqueueFilesService.isRunning()
                && !BackupFilesService.isRunning()
                && !DeleteAllService.isRunning())
        {
            if(controlStatus.hasProgress())
            {
                showConnectStatus();
                enableActionButtons();
            }
            else if(controlStatus.hasMessage(getString(R.string.ctrl_btn_scanning)))
            {
                scanInProgress = true;
            }
            else if(controlStatus.hasMessage(getString(R.string.ctrl_btn_stopping)))
            {
                scanInProgress = true;
            }
            else if(controlStatus.hasMessage(getString(R.string.ctrl_btn_stopping_cleanup)))
            {
                scanInProgress = true;
            }
        }

        // Each resume restarts polling when a destination is known; onPause removed any earlier
        // post.
        if(getDestPath() != null)
        {
            checkScheduled = true;
            handler.post(checkRunnable);
        }

        handler.post(blinkRunnable);
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        // Captures view texts, source path, current message and tag for the next onCreate; the tag
        // cast requires it to be null or a LongPair.
        PathState state = new PathState(this);
        if(destFolderView != null && destFolderView.getText() != null)
        {
            state.destFolderText = destFolderView.getText().toString();
        }
        if(mirrorFolderView != null && mirrorFolderView.getText() != null)
        {
            state.mirrorFolderText = mirrorFolderView.getText().toString();
        }

        state.mediaSourcePath = mediaSourcePath;
        state.controlStatus = controlStatus;
        state.sizeFileTag = (LongPair)controlButton.getTag();

        return state;
    }
}
