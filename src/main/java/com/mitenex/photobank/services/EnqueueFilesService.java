package com.mitenex.photobank.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.mitenex.photobank.database.BackupStatus;
import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobank.util.MediaTypes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Service that scans the media source given in the request for media files, enters those not
 * backed up yet into the incremental log as pending, and broadcasts how many files it found,
 * how many of them are new and their size. All processing is done in the onHandleIntent
 * method, one request at a time.
 */
public class EnqueueFilesService extends IntentService {

    /** Folder names of the camera-file rule, three digits and five characters: 100CANON */
    private static final Pattern cameraFolder = Pattern.compile("\\d{3}\\w{5}");

    /** Used to report if the service is running */
    private static boolean running = false;

    /** Hashes of the files already backed up */
    private Set<String> doneHashes = new HashSet<String>();

    /** Maps vendor name to its new files */
    private Map<String, VendorScanResult> vendors =
            new HashMap<String, VendorScanResult>();

    /** Counts of the current scan: media files, new files, bytes of the new files */
    private long allFiles, newFiles, requiredSize;

    /**
     * Construct the intent
     */
    public EnqueueFilesService() {
        super("EnqueueFilesService");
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
     * Walks a folder of the media source: counts its media files and keeps those not backed
     * up yet under their vendor.
     *
     * @param dir folder to walk
     * @param path its path relative to the media source with a trailing separator, "" for
     *        the media source itself
     * @param vendorName vendor of the files in the folder
     */
    private void scan(final File dir, final String path, final String vendorName) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String filePath = path + file.getName();
            if (file.isDirectory()) {
                // A folder of DCIM (any case) is a vendor: the camera-file rule gives CANON for
                // 100CANON, any other folder is its own vendor (Camera).
                String vendor = vendorName;
                if (path.equalsIgnoreCase(Environment.DIRECTORY_DCIM + File.separator)) {
                    vendor = cameraFolder.matcher(file.getName()).matches()
                            ? file.getName().substring(3) : file.getName();
                }
                scan(file, filePath + File.separator, vendor);
            } else if (MediaTypes.isKnownExtension(FileUtils.getExtension(file))) {
                allFiles++;
                String pathSize = filePath + "_" + file.length();
                String hash = FileUtils.sha256(pathSize);
                if (!doneHashes.contains(hash)) {
                    VendorScanResult result = vendors.get(vendorName);
                    if (result == null) {
                        result = new VendorScanResult(vendorName);
                        vendors.put(vendorName, result);
                    }
                    result.filesByHash.put(hash, pathSize);
                    newFiles++;
                    requiredSize += file.length();
                }
            }
        }
    }

    /**
     * Method for IntentService override, it defines actions for this service.
     *
     * @param intent input intent
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        // With no media source the main screen already asks to connect.
        String mediaSource = intent.getStringExtra("mediaSource");
        if (mediaSource == null) {
            return;
        }

        running = true;
        Intent broadcastIntent;
        try {
            AppSettings settings = AppSettings.getInstance();
            IncrementalLogDao dao = IncrementalLogDao.getInstance();

            // Drop the pending rows of earlier scans
            dao.deletePendingEntries();

            // After a failed backup, DONE rows whose backup file is gone are dropped, so their
            // files count as new again.
            boolean consistencyCheck = settings.isConsistencyCheck();
            List<Long> missing = new ArrayList<Long>();
            doneHashes.clear();
            Cursor doneList = dao.queryByStatus(String.valueOf(BackupStatus.STATUS_DONE));
            try {
                while (doneList.moveToNext()) {
                    String destPath = doneList.getString(6);
                    if (consistencyCheck && !new File(destPath).exists()) {
                        missing.add(doneList.getLong(0));
                    } else {
                        doneHashes.add(doneList.getString(1));
                    }
                }
            } finally {
                doneList.close();
            }
            if (consistencyCheck) {
                dao.deleteByIds(missing);
                settings.setConsistencyCheck(false);
            }

            // Files outside DCIM belong to a vendor named as the media source folder
            vendors.clear();
            allFiles = 0;
            newFiles = 0;
            requiredSize = 0;
            File root = new File(mediaSource);
            scan(root, "", root.getName());

            dao.syncVendorsAndLog(new ArrayList<VendorScanResult>(vendors.values()));
            // The lite limit of MainActivity.startBackup reads the vendor count
            dao.countNonCameraVendors();

            broadcastIntent = new Intent(
                    "com.mitenex.photobank.services" +
                    ".EnqueueFilesService.BROADCAST");
            broadcastIntent.putExtra("allFiles", allFiles);
            broadcastIntent.putExtra("newFiles", newFiles);
            broadcastIntent.putExtra("requiredSize", requiredSize);
        } finally {
            // Cleared before the broadcast, so its receivers see the scan as ended
            running = false;
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
    }
}
