package com.mitenex.photobank.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.jakewharton.disklrucache.DiskLruCache;
import com.mitenex.photobank.imaging.ImageCacheParams;
import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.logging.AppLog;
import com.mitenex.photobanklite.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * Service that uses a type of thread queue for processing of the
 * requests for deletion of backed up files of the given vendors.
 * The service continues execution until no more (delete) requests are
 * left in the queue. All processing is done in the
 * onHandleIntent method.
 *
 */
public class DeleteAllService extends IntentService {

    /** The Class String identifier for Log use */
    private static final String logTag = DeleteAllService.class
            .getCanonicalName();

    /** Broadcast intent of action and parameters */
    private Intent broadcastIntent;

    /** Used to indicate if the process is interrupted */
    private static volatile boolean interrupted = false;

    /** Used to report if the service is running */
    private static boolean running = false;

    /** Number of parts in which the progress bar is divided */
    private int batchSize = 10;

    /**
     * Construct the intent
     */
    public DeleteAllService() {
        super("DeleteAllService");
    }

    /**
     * Deletes the given folders if empty, and their parents when they
     * lie below one of the root paths and are empty.
     * 
     * @param rootPaths root paths of the backup
     * @param folders folders to check
     */
    private void deleteEmptyFolders(
            final String[] rootPaths, final HashSet folders) {
        try {

            // For each folder: delete it if it is empty, then delete its parent if that is empty,
            // but only one level up and only below a root. A folder already removed as another's
            // parent lists null and is left alone.
            for (Iterator iter = folders.iterator(); iter.hasNext();) {
                String element = (String) iter.next();
                File folder = new File(element);
                File parent = folder.getParentFile();
                if (folder.list() != null && folder.list().length == 0) {
                    folder.delete();
                }
                for (int i = 0; i < rootPaths.length; i++) {
                    // A plain string prefix test. The length check excludes the root itself, so
                    // nothing above a root is ever removed.
                    if (element.startsWith(rootPaths[i]) &&
                            element.length() > rootPaths[i].length()) {
                        if (parent.list() != null && parent.list().length == 0) {
                            parent.delete();
                        }
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(logTag, "Delete folder error", e);
        }
    }

    /**
     * Checks if the service is currently running.
     * 
     * @return true if the service is running, false otherwise
     */
    public static boolean isRunning() {
        return running;
    }

    /**
     * Method for IntentService override, it defines actions for this service.
     * 
     * @param intent input intent
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        // Interrupt requests act through onStartCommand; when one reaches the queue there is
        // nothing left to do.
        if (intent != null) {
            if ("T".equals(intent.getStringExtra("interrupt"))) {
                return;
            }
        }

        running = true;
        // Cleared at start so only interrupts arriving during this run stop it.
        DeleteAllService.interrupted = false;
        int errorCount = 0;
        List deleted = new ArrayList();
        StringBuilder failedPaths = new StringBuilder();

        String[] vendorsIds = intent.getStringArrayExtra("vendorsIds");
        String[] rootPaths = intent.getStringArrayExtra("rootPaths");
        DeleteProgressNotifier deleteProgressNotifier =
                new DeleteProgressNotifier(this);
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(this);

        Cursor entriesList = IncrementalLogDao.getInstance()
                .queryBackupsByVendor(vendorsIds);
        int entryIdIndex = entriesList.getColumnIndexOrThrow("_id");
        int destPathIndex = entriesList.getColumnIndexOrThrow("dest_path");
        int mirrorPathIndex = entriesList.getColumnIndexOrThrow("mirror_path");
        int totalEntries = entriesList.getCount();

        if (totalEntries > 0) {
            int curBatch = 0;
            int determinedBatchSize;
            if (totalEntries < batchSize) {
                determinedBatchSize = totalEntries;
            } else {
                determinedBatchSize = batchSize;
            }
            // Progress is split into determinedBatchSize updates. The first (size - excess) steps
            // are initialBatchStep entries each, and the rest are one larger. For 23 entries: 7
            // steps of 2 and 3 steps of 3, which reach 23 after 10 updates. totalEntries > 0 here,
            // so the divisor is never 0.
            int initialBatchStep = totalEntries / determinedBatchSize;
            int excessBatchElements = totalEntries % determinedBatchSize;
            // Number of progress steps left that use the smaller step size
            int batchStep = determinedBatchSize - excessBatchElements;
            int totalProcessed = 0;
            // 1 is shown before any deletion. The later check for totalProcessed > 1 avoids
            // repeating it when steps are of size 1.
            deleteProgressNotifier.progress(1, totalEntries);
            broadcastIntent = new Intent(
                    "com.mitenex.photobank.services" +
                    ".DeleteAllService.BROADCAST");
            broadcastIntent.putExtra("progressMax", totalEntries);
            broadcastIntent.putExtra("status", 2);
            broadcastIntent.putExtra("progressCurr", 1);
            localBroadcastManager.sendBroadcast(broadcastIntent);
            HashSet folders = new HashSet();

            try {

                long entryId;
                File file;
                String entryPath;
                int stepSize;

                while (entriesList.moveToNext()) {
                    curBatch++;
                    if (batchStep == 0) {
                        stepSize = initialBatchStep + 1;
                    } else {
                        stepSize = initialBatchStep;
                    }
                    // curBatch is reset only while the smaller steps remain. After that it keeps
                    // counting, and the modulo still fires every stepSize entries.
                    if (curBatch % stepSize == 0) {
                       if (batchStep > 0) {
                    	   batchStep--;
                    	   curBatch = 0;
                       }
                       totalProcessed += stepSize;
                       if (totalProcessed > 1 && !interrupted) {
                           deleteProgressNotifier.progress(
                               totalProcessed, totalEntries);
                           broadcastIntent.putExtra(
                                   "progressCurr", totalProcessed);
                           localBroadcastManager.sendBroadcast(broadcastIntent);
                       }
                    }

                    entryId = entriesList.getLong(entryIdIndex);
                    entryPath = entriesList.getString(destPathIndex);
                    // A missing destination file counts as deleted. A failed delete records the
                    // path as an error, and the entry is skipped.
                    if (entryPath != null) {
                        file = new File(entryPath);
                        if (file.exists()) {
                            if (!file.delete()) {
                                if (errorCount == 0) {
                                    failedPaths.append(entryPath);
                                } else {
                                    failedPaths.append(" | ")
                                            .append(entryPath);
                                }
                                errorCount++;
                                // Skips the mirror and keeps the entry out of the deleted list, so
                                // its row survives.
                                continue;
                            } else {
                                folders.add(file.getParent());
                            }
                        }
                    }
                    // A mirror that cannot be deleted is not counted as an error.
                    entryPath = entriesList.getString(mirrorPathIndex);
                    if (entryPath != null) {
                        file = new File(entryPath);
                        if (file.exists()) {
                            if (file.delete()) {
                                folders.add(file.getParent());
                            }
                        }
                    }
                    deleted.add(entryId);
                    // Checked after the current entry is fully handled, so its id is already in
                    // the deleted list.
                    if (interrupted) {
                    	break;
                    }
                    
                }

            } finally {
            	entriesList.close();
            }

            // Runs even after errors or an interrupt, for the folders of files actually deleted.
            deleteEmptyFolders(rootPaths, folders);
            folders.clear();
        } else {
            entriesList.close();
        }

        broadcastIntent = new Intent(
            "com.mitenex.photobank.services" +
                ".DeleteAllService.BROADCAST");

        // Update entries
        if (errorCount == 0 && !interrupted) {

            // Delete selected vendors
            IncrementalLogDao.getInstance()
                .deleteByVendorIds(vendorsIds);

            IncrementalLogDao.getInstance().deleteOrphanVendors();
            IncrementalLogDao.getInstance().countNonCameraVendors();

            // Log into file
            AppLog.getInstance()
                .log(this, getString(R.string.log_entry_delete_completed),
                    'I');
            deleteProgressNotifier
                .completed();
            broadcastIntent.putExtra("status", 0);

        } else {

            // Update deleted entries
            IncrementalLogDao.getInstance().deleteByIds(deleted);
            IncrementalLogDao.getInstance().deleteOrphanVendors();
            IncrementalLogDao.getInstance().countNonCameraVendors();

            if (interrupted) {
                // Log into file
                AppLog.getInstance()
                    .log(this, getString(R.string.log_entry_delete_stopped),
                        'I');
                deleteProgressNotifier
                    .stopped();
                broadcastIntent.putExtra("status", 3);

            } else {
                String message = String.format(
                        getString(R.string.log_entry_delete_couldnt_delete),
                        failedPaths.toString());

                // Log into file
                AppLog.getInstance()
                    .log(this, message, 'W');
                deleteProgressNotifier
                    .failed(errorCount);
                broadcastIntent.putExtra("status", 1);
            }
        }

        // Called whatever the outcome.
        IncrementalLogDao.getInstance().vacuum();

        // Clear disk cache
        try {

            // The image disk cache is cleared after every run; only an IOException is caught.
            final ImageCacheParams cacheParams =
                    new ImageCacheParams(this);

            DiskLruCache diskCache = DiskLruCache.open(
                    cacheParams.diskCacheDir, 1, 1,
                    cacheParams.diskCacheSize);

            diskCache.delete();

        } catch (IOException e) {
            Log.e(logTag, "Clearing disc cache error", e);
        }


        // Final status: 0 done, 1 some files could not be deleted, 3 stopped. Progress broadcasts
        // used 2.
        localBroadcastManager.sendBroadcast(broadcastIntent);
        running = false;
    }

    /**
     * Sets the interrupt flag when an interrupt request arrives.
     *
     * @param intent the intent
     * @param flags the flags
     * @param startId the start id
     * @return the result of superclass method
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("T".equals(intent.getStringExtra("interrupt"))) {
                // Set as the request arrives, so the running onHandleIntent sees it;
                // onHandleIntent itself would see this intent only after the current run ends.
                DeleteAllService.interrupted = true;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
