package com.mitenex.photobank.services;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.AtomicFile;
import android.util.Log;

import com.mitenex.photobank.database.BackupStatus;
import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.logging.AppLog;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobanklite.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Service that uses a type of thread queue for processing of the
 * requests for backup of files from the given media folder.
 * The service continues execution until no more (backup) requests are
 * left in the queue. All processing is done in the
 * onHandleIntent method.
 */
public class BackupFilesService extends IntentService {

    /** The Class String identifier for Log use */
    private static final String logTag = EnqueueFilesService.class
            .getCanonicalName();

    /** Broadcast intent of action and parameters */
    private Intent broadcastIntent;

    /** Used to indicate if the process is interrupted */
    private static volatile boolean interrupted = false;

    /** Used to report if the service is running */
    private static boolean running = false;

    /** Maps media vendor id to backup path */
    private Map destPaths = new HashMap();

    /** Maps media vendor id to mirror backup path */
    private Map mirrorPaths = new HashMap();

    /** Used for file IO operations */
    private int copyResult, fileIndex, copyIndex, bytesRead;

    /** Used for file copying */
    private byte[] copyBuffer;

    /** Used for copying file to multiple destinations */
    private FileOutputStream[] outputStreams;

    /** File-to-file IO operation tracking holder */
    private FileOperation fileOperation = new FileOperation();

    /** Values to be updated in batches */
    private ContentValues[] batchValues = new ContentValues[20];

    /** Stream for reading files */
    private FileInputStream inputStream;

    /** Used for file copying */
    private AtomicFile[] fileCopiers;

    /**
     * Construct the intent
     */
    public BackupFilesService() {
        super("BackupFilesService");
        for (int iter = 0; iter < 20; iter++) {
            batchValues[iter] = new ContentValues(5);
        }
        // 0x80000 bytes is 524288 (512 KiB), the chunk size for each read and write; allocated
        // once and reused for every file.
        copyBuffer = new byte[0x80000];
        // Two slots, one for the destination and one for the mirror, so copyToFiles accepts at
        // most two output files.
        outputStreams = new FileOutputStream[2];
        fileCopiers = new AtomicFile[2];
    }

    /**
     * Copies the input file to all the output files.
     * 
     * @param inputFile file to read from
     * @param outputFiles files to write to
     * @return -1 on success, index of the output file that failed on write
     *         error, -2 on read error, -3 on any other error
     */
    private int copyToFiles(File inputFile, File... outputFiles) {

        // -1 means success; only the failure paths below overwrite it.
        copyResult = -1;
        inputStream = null;
        try {

            // Open output streams
            try {
                // All outputs are started before the input is opened. Through AtomicFile, no
                // output counts as finished until finishWrite, and failWrite discards what was
                // written.
                for (fileIndex = 0;
                     fileIndex < outputFiles.length;
                     fileIndex++) {

                    fileCopiers[fileIndex] =
                            new AtomicFile(outputFiles[fileIndex]);
                    outputStreams[fileIndex] =
                            fileCopiers[fileIndex].startWrite();
                }

                // Open input stream
                try {
                    inputStream = new FileInputStream(inputFile);
                    // Labelled so that a write failure can leave both the chunk loop and the read
                    // loop. read returns -1 at end of stream, which ends the loop.
                    readLoop:
                    while ((bytesRead = inputStream.read(copyBuffer)) > 0) {

                        for (fileIndex = 0;
                             fileIndex < outputFiles.length;
                             fileIndex++) {

                            // Each chunk goes to every output in turn before the next read, so all
                            // outputs receive identical bytes.
                            try {
                                outputStreams[fileIndex].write(copyBuffer,
                                        0, bytesRead);
                            } catch(IOException e) {
                                Log.e(logTag, "Failed writing "
                                        + "to the file " +
                                        outputFiles[fileIndex].getPath(), e);
                                String message =
                                        String.format(
                                                getString(
                                                R.string
                                                .log_entry_backup_error_couldnt_write),
                                        outputFiles[fileIndex].getPath());

                                // Log into file
                                AppLog.getInstance()
                                    .log(this, message, 'E');
                                // Cleanup the buggy file
                                for (copyIndex = 0;
                                     copyIndex < outputFiles.length;
                                     copyIndex++) {

                                    // Every output is failed, including those whose writes worked,
                                    // so the copy is all-or-nothing across destination and mirror.
                                    fileCopiers[copyIndex]
                                        .failWrite(
                                            outputStreams[copyIndex]);
                                }
                                // Index of the failing output: 0 for the first file passed, 1 for
                                // the second. backupFile maps these to its own codes.
                                copyResult = fileIndex;
                                break readLoop;
                            }
                        }
                    }
                } catch(IOException e) {
                    // A missing source also ends up here, because FileNotFoundException is an
                    // IOException, so it yields -2 as well.
                    Log.w(logTag, "Can't read the file " +
                            inputFile.getPath(), e);
                    // Cleanup the buggy file
                    for (copyIndex = 0;
                         copyIndex < outputFiles.length;
                         copyIndex++) {

                        fileCopiers[copyIndex]
                              .failWrite(outputStreams[copyIndex]);
                    }
                    copyResult = -2;
                }
                // finishWrite runs only when no failWrite has run for this copy.
                if (copyResult == -1) {
                    for (copyIndex = 0;
                         copyIndex < outputFiles.length;
                         copyIndex++) {

                        fileCopiers[copyIndex]
                              .finishWrite(outputStreams[copyIndex]);
                    }
                }

            } catch (Exception e) {
                // Any other failure, for example from AtomicFile.startWrite, gives -3. Outputs
                // started before a failed start are discarded.
                for (copyIndex = 0; inputStream == null && copyIndex < fileIndex; copyIndex++) {
                    fileCopiers[copyIndex].failWrite(outputStreams[copyIndex]);
                }
                Log.e(logTag, "Error ", e);
                String msg = e.getLocalizedMessage() != null ?
                        e.getLocalizedMessage() : e.getMessage();
                // Falls back to "Unknown" when the exception carries no message or only
                // whitespace.
                msg = msg == null || msg.trim().length() == 0 ?
                        "Unknown" : msg;

                // Log into file
                AppLog.getInstance().log(this,
                        String.format(getString(R.string.log_entry_backup_error),
                                msg), 'E');
                copyResult = -3;

            }

        } finally {
            // The input stream is closed on every path. The output streams are handed to
            // finishWrite or failWrite instead.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                Log.e(logTag, "Problem with closing input stream", e);
            }
        }

        // Return copy result
        return copyResult;
    }

    /**
     * Find available file, appending indexes in case of name clash.
     * Here files are compared by their size.
     * 
     * @param baseDestPath base destination path
     * @param fileSize file size
     * @param index current index in chain
     * @return the file to write to, or null if an identical file exists
     */
    private File findAvailableFile(
            String baseDestPath,
            long fileSize,
            int index) {
        // The target is compared only by size. An existing file of equal size counts as already
        // backed up, so null is returned. A different size tries a suffixed name, and suffixes
        // accumulate: "a.jpg" becomes "a_0.jpg", then "a_0_1.jpg"; "a" becomes "a_0".
        File destFile = new File(baseDestPath);
        if (destFile.exists()) {
            if (destFile.length() == fileSize) {
                destFile = null;
            } else {
                int dotIndex = baseDestPath.lastIndexOf(".");
                String ext = FileUtils.getExtension(baseDestPath);
                baseDestPath = (dotIndex > baseDestPath.lastIndexOf(File.separator))
                        ? baseDestPath.substring(0, dotIndex) + "_" + index + "." + ext
                        : baseDestPath + "_" + index;
                destFile = findAvailableFile(baseDestPath, fileSize,
                        index + 1);
            }
        }
        return destFile;
    }

    /**
     * Strips DCIM prefix to get media source specific folder name.
     * 
     * @param path full path of file
     * @return resulting string
     */
    @SuppressLint("DefaultLocale")
    private String stripDcimPrefix(final String path) {
        String result = path;
        // Only the path is upper-cased, so "dcim/Camera/a.jpg" also matches. The separator after
        // the prefix is kept: "DCIM/Camera/a.jpg" becomes "/Camera/a.jpg".
        if (path.toUpperCase()
                .startsWith(Environment.DIRECTORY_DCIM)) {
            result = path
                    .substring(Environment.DIRECTORY_DCIM.length());
        }
        return result;
    }

    /**
     * Backs up a single file to the destination and the optional mirror path.
     * 
     * @param sourceFile source file to copy
     * @param destPath destination file path
     * @param mirrorPath mirror file path, may be null
     * @param fileSize file size
     * @param fileOperation tracking holder for the result
     */
    private void backupFile(
            final File sourceFile,
            final String destPath,
            final String mirrorPath,
            final long fileSize,
            final FileOperation fileOperation) {

        // The holder is reused for every file, so state from the previous file must be cleared
        // first.
        fileOperation.reset();

        File destFile =
                findAvailableFile(destPath, fileSize, 0);
        File mirrorFile = null;
        if (mirrorPath != null) {
            mirrorFile = findAvailableFile(
                    mirrorPath, fileSize, 0);
        }

        if (destFile != null) {
            // The parent folder is created only when a copy will actually happen. The base path's
            // parent is used, which matches the suffixed file's parent because only the name
            // changes.
            new File(destPath.substring(0,
                    destPath.lastIndexOf(File.separator))).mkdirs();
        }
        if (mirrorFile != null) {
            new File(mirrorPath.substring(0,
                    mirrorPath.lastIndexOf(File.separator))).mkdirs();
        }

        // 0xff matches no case below. When both targets already exist, nothing is copied and the
        // result stays as reset left it.
        int localFileCopyResult = 0xff;
        if (destFile != null && mirrorFile != null) {

            localFileCopyResult =
                    copyToFiles(sourceFile, destFile, mirrorFile);

            // Result codes: 0 copied, 1 destination write failed, 2 mirror write failed. The
            // shared switch below adds 3 for a read error and 4 for any other error.
            switch (localFileCopyResult) {

                case -1:
                    fileOperation.result = 0;
                    fileOperation.destPath = destFile
                            .getAbsolutePath();
                    fileOperation.mirrorPath = mirrorFile
                            .getAbsolutePath();
                    break;

                case 0:
                    fileOperation.result = 1;
                    break;

                case 1:
                    fileOperation.result = 2;
                    break;

                default:
                    break;

            }

        } else if (destFile != null) {

            localFileCopyResult = copyToFiles(sourceFile, destFile);
            switch (localFileCopyResult) {

                case -1:
                    // Copied successfully
                    fileOperation.result = 0;
                    fileOperation.destPath =
                            destFile.getAbsolutePath();
                    break;

                case 0:
                    // Failed
                    fileOperation.result = 1;
                    break;

                default:
                    break;

            }

        } else if (mirrorFile != null) {

            // With only the mirror copied, index 0 refers to the mirror, so it maps to 2.
            localFileCopyResult = copyToFiles(sourceFile, mirrorFile);
            switch (localFileCopyResult) {

                case -1:
                    fileOperation.result = 0;
                    fileOperation.mirrorPath =
                            mirrorFile.getAbsolutePath();
                    break;
                case 0:
                    fileOperation.result = 2;
                    break;

                default:
                    break;
            }
        }

        // Read errors and other errors are mapped the same way whichever outputs were used.
        switch (localFileCopyResult) {

            case -3:
                fileOperation.result = 4;
            break;

            case -2:
                fileOperation.result = 3;
            break;

            default:
            break;
        }

        // A skipped target still records its intended base path, so the entry points at the
        // existing copy's base name rather than a suffixed one.
        if (destFile == null && destPath != null) {
            fileOperation.destPath = destPath;
        }
        if (mirrorFile == null && mirrorPath != null) {
            fileOperation.mirrorPath = mirrorPath;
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
     * Verifies if the destination folder is accessible.
     * 
     * @param destFolder path to check
     * @param verify indicates if we need simple read access or real write
     * @return true if the folder is an existing readable directory
     *         (and writable when verified)
     */
    private boolean isWritableDirectory(final String folder,
            boolean verify) {

        boolean result = false;
        if (folder != null) {

            // With verify set, a probe file ".1" is created, synced and deleted to prove real
            // write access; any failure returns false.
            if (verify) {
                try {
                    File file =
                            new File(folder, ".1");
                    FileOutputStream os =
                            new FileOutputStream(file);
                    try {
                        os.flush();
                        os.getFD().sync();
                    } finally {
                        os.close();
                    }
                    file.delete();
                } catch (Exception e) {
                    return result;
                }
            }
            File dir = new File(folder);
            // Without verify, only existence, being a directory and read access are checked.
            result = dir.exists()
                    && dir.isDirectory()
                    && dir.canRead();
        }
        return result;
    }

    /**
     * Method for IntentService override, it defines actions for this service.
     * 
     * @param intent input intent
     */
    @Override
    protected void onHandleIntent(final Intent intent) {

        // Interrupt requests act through onStartCommand. When one reaches the queue itself, there
        // is nothing left to do.
        if (intent != null) {
            if ("T".equals(intent.getStringExtra("interrupt"))) {
                return;
            }
        }

        // Cleared at the start of each run, so an interrupt affects only the run that is active
        // when it arrives.
        BackupFilesService.interrupted = false;
        String curDestPath, curMirrorPath;
        int totalFiles = 0;
        int processedFiles = 0;
        int batchCount = 0;
        int errorCount = 0;
        long vendorId = -1L;
        StringBuilder errorFileNames = new StringBuilder();
        // One timestamp is shared by all entries of this run.
        long backupDate = System.currentTimeMillis();
        int status = 0;

        String destFolder = intent.getStringExtra("destFolder");
        String mirrorFolder = intent.getStringExtra("mirrorFolder");
        String mediaSource = intent.getStringExtra("mediaSource");
        long files = intent.getLongExtra("files", 0L);
        long size = intent.getLongExtra("size", 0L);

        // destFolder and mediaSource are required; mirrorFolder is optional.
        if (mediaSource == null || destFolder == null) {
            throw new RuntimeException("Null mandatory arguments");
        }

        running = true;
        int result = 0;
        BackupProgressNotifier backupProgressNotifier =
                new BackupProgressNotifier(this);
        LocalBroadcastManager localBroadcastManager =
                LocalBroadcastManager.getInstance(this);

        // First pass: every vendor folder is created and checked before any copying. A destination
        // failure gives result 1 and a mirror failure result 2, and either aborts the whole run.
        Cursor vendorsList =
                IncrementalLogDao.getInstance().queryVendors();
        int vendorIdIndex =
                vendorsList.getColumnIndexOrThrow("_id");
        int vendorNameIndex =
                vendorsList.getColumnIndexOrThrow("name");

        destPaths.clear();
        mirrorPaths.clear();

        try {

            String vendorName;
            File destDirFile;
            do {

                if (vendorsList.moveToNext()) {

                    vendorId = vendorsList.getLong(vendorIdIndex);
                    vendorName = vendorsList.getString(vendorNameIndex);

                    // Construct destination folder
                    curDestPath = FileUtils.joinPath(
                            destFolder,
                            vendorName);

                    // Ensure that folder exists
                    destDirFile = new File(curDestPath);
                    destDirFile.mkdirs();
                    // The return value of mkdirs is not used; checking afterwards means a folder
                    // that already existed also passes.
                    if (!destDirFile.exists() || !destDirFile.canWrite()) {
                        Log.w(logTag,
                                "Cannot write to the directory " + curDestPath);
                        String message = String.format(
                                getString(R.string.
                                log_entry_backup_error_couldnt_write_dir), curDestPath);

                        // Log into file
                        AppLog.getInstance()
                            .log(this, message, 'E');

                        result = 1;
                        break;
                    }
                    // Keys are boxed Long values, so later lookups must also use a long vendor id
                    // to match.
                    destPaths.put(vendorId, curDestPath);

                    if (mirrorFolder != null) {
                        // Construct destination folder for mirroring
                        curMirrorPath = FileUtils.joinPath(
                                mirrorFolder,
                                vendorName);

                        // Ensure that folder exists
                        destDirFile = new File(curMirrorPath);
                        destDirFile.mkdirs();
                        if (!destDirFile.exists() || !destDirFile.canWrite()) {
                            Log.w(logTag,
                                    "Cannot write to the mirror " +
                                    "directory " + curMirrorPath);
                            String message = String.format(
                                    getString(
                                            R.string
                                            .log_entry_backup_error_couldnt_write_dir),
                                    curMirrorPath);

                            // Log into file
                            AppLog.getInstance()
                                .log(this, message, 'E');

                            result = 2;
                            break;
                        }
                        mirrorPaths.put(vendorId, curMirrorPath);
                    }

                } else {
                    break;
                }

                // An interrupt is honoured between vendors, with result 5.
                if (interrupted) {
                    result = 5;
                    break;
                }

            } while (true);

        } finally {
            vendorsList.close();
        }

        if (result == 0) {

            Cursor filesList =
                    IncrementalLogDao.getInstance().queryByStatus(
                            String.valueOf(BackupStatus.STATUS_PENDING),
                            String.valueOf(BackupStatus.STATUS_IGNORED));
            int entryIdIndex =
                    filesList.getColumnIndexOrThrow("_id");
            int sourcePathIndex =
                    filesList.getColumnIndexOrThrow("source_path");
            int sizeIndex =
                    filesList.getColumnIndexOrThrow("size");
            int entryVendorIdIndex =
                    filesList.getColumnIndexOrThrow("vendor_id");
            // The return value is discarded; the call only makes the cursor throw if the column is
            // missing.
            filesList.getColumnIndexOrThrow("status");
            totalFiles = filesList.getCount();

            broadcastIntent = new Intent(
                    "com.mitenex.photobank.services" +
                    ".BackupFilesService.BROADCAST");
            // Status 6 marks progress broadcasts. The final broadcast carries the run result
            // instead.
            broadcastIntent.putExtra("status", 6);
            broadcastIntent.putExtra("progressMax", totalFiles);

            // All row updates run between prepareUpdateStatement and closeUpdateStatement, and
            // closeUpdateStatement is in the finally block.
            try {
                // Start processing of the current batch
                IncrementalLogDao.getInstance().prepareUpdateStatement();
                // Reset so that a run with no entries reports -1 to completed().
                vendorId = -1L;

                int batchIndex;
                File file;
                long fileSize;
                String curSourcePath;
                long entryId;

                do {

                    // Fetch entry
                    if (filesList.moveToNext()) {

                        entryId = filesList.getLong(entryIdIndex);

                        // Get source path
                        curSourcePath =
                                filesList.getString(sourcePathIndex);
                        fileSize = filesList.getLong(sizeIndex);
                        vendorId = filesList.getLong(entryVendorIdIndex);

                        // Track progress
                        if (!interrupted) {
                            // Progress counts from 1 and is no longer sent once an interrupt
                            // arrives.
                            backupProgressNotifier.progress(
                                    processedFiles + 1, totalFiles);
                            broadcastIntent.putExtra(
                                    "progressCurr",
                                    processedFiles + 1);
                            localBroadcastManager.sendBroadcast(broadcastIntent);
                        }

                        // Get destination
                        curDestPath =
                                (String) destPaths.get(vendorId);
                        curMirrorPath = null;
                        curDestPath = FileUtils
                                .joinPath(curDestPath, stripDcimPrefix(curSourcePath));
                        if (mirrorFolder != null) {

                            curMirrorPath =
                                    (String) mirrorPaths.get(vendorId);
                            curMirrorPath = FileUtils
                                    .joinPath(
                                            curMirrorPath,
                                            stripDcimPrefix(curSourcePath));
                        }

                        // Get source file
                        file = new File(mediaSource, curSourcePath);
                        // Read before copying and stored as create_date; File.lastModified returns
                        // 0 for a missing file.
                        long modifiedDate = file.lastModified();

                        // Check if the mediaSource is still present
                        if (!isWritableDirectory(mediaSource,false)) {
                            Log.w(logTag, "Media source disconnected");
                            result = 3;
                            break;
                        }

                        // Backup the file
                        backupFile(file, curDestPath, curMirrorPath,
                                fileSize, fileOperation);

                        // A read error is ambiguous. If a real write probe on the media source
                        // also fails, the source is treated as disconnected and the run stops with
                        // 3. Otherwise only this file is marked ignored and the run continues. On
                        // stopping, this entry's row is not recorded.
                        if (fileOperation.result == 3 &&
                                !isWritableDirectory(mediaSource, true)) {
                            // Check if the mediaSource is still present
                            result = 3;
                            break;

                        } else if (fileOperation.result == 3) {
                            // Otherwise it would be a file reading problem
                            status = BackupStatus.STATUS_IGNORED;
                            errorFileNames.append(file.getName() + ", ");
                            errorCount++;

                        } else if (fileOperation.result != 0) {
                            // Any other failure stops the backup
                            status = fileOperation.result;
                            result = status;
                            AppSettings.getInstance().setConsistencyCheck(true);
                            break;

                        } else {
                            // Copied successfully
                            status = BackupStatus.STATUS_DONE;
                        }

                        // Accumulate paths and flush when needed
                        batchIndex = processedFiles % 20;
                        if (batchIndex == 0 &&
                                batchCount > 0) {
                            IncrementalLogDao.getInstance()
                                    .updateEntries(batchValues,
                                            batchCount);
                            batchCount = 0;
                        }
                        // The ContentValues objects are reused, so every key is put each time;
                        // otherwise a stale value from an earlier file would be written.
                        batchValues[batchIndex]
                                .put("_id", entryId);
                        batchValues[batchIndex]
                                .put("dest_path", fileOperation.destPath);
                        batchValues[batchIndex]
                                .put("status", status);
                        batchValues[batchIndex]
                                .put("mirror_path", fileOperation.mirrorPath);
                        batchValues[batchIndex]
                                .put("backup_date", backupDate);
                        batchValues[batchIndex]
                                .put("create_date", modifiedDate);
                        batchCount++;
                        processedFiles++;
                        // Checked after the row is queued, so the current file's result is still
                        // saved.
                        if (interrupted) {
                            result = 5;
                            break;
                        }

                    } else {
                        break;
                    }

                } while (true);

            } finally {

                // Close files list
                filesList.close();

                // Store file update batches
                if (batchCount > 0) {
                    // Runs in the finally block, so rows queued before a break or exception are
                    // still written, and before closeUpdateStatement.
                    IncrementalLogDao.getInstance()
                        .updateEntries(batchValues,
                            batchCount);
                }

                // End processing of the current batch
                IncrementalLogDao.getInstance().closeUpdateStatement();
            }
        }

        // Outcome priority: finished with unreadable files, clean finish, disconnected,
        // interrupted, otherwise failed.
        if (result == 0 && !interrupted && errorFileNames.length() > 0) {

            // Log into file
            String fileName = errorFileNames.toString().trim();
            // Drops the trailing separator: "a.jpg, b.jpg," becomes "a.jpg, b.jpg".
            int comma = fileName.lastIndexOf(",");
            if (comma >= 0) {
                fileName = fileName.substring(0, comma);
            }
            String message = String.format(
                    getString(
                            R.string.log_entry_backup_couldnt_read),
                    fileName);

            // Log into file
            AppLog.getInstance()
                .log(this, message, 'W');
            backupProgressNotifier.errors(errorCount);

        } else if (result == 0 && !interrupted) {

            // Log into file
            if (files > 0 && size > 0) {
                // Uses the files and size extras from the request, and only when both are
                // positive.
                AppLog.getInstance().logBackupSummary(this, files, size);
            } else {
                AppLog.getInstance().logBackupCompleted(this);
            }
            backupProgressNotifier.completed(
                    totalFiles, vendorId);

        } else if (result == 3) {

            // Log into file
            String message = String.format(
                    getString(R.string.log_entry_backup_disconnected));

            // Log into file
            AppLog.getInstance()
                .log(this, message, 'E');
            backupProgressNotifier.disconnected();

        } else if (interrupted) {

            // Log into file
            long filesLeft =
                    files - processedFiles;
            if (filesLeft < 0) {
                filesLeft = 0;
            }
            String message = String.format(
                    getString(R.string.log_entry_backup_stopped),
                    filesLeft);

            // Log into file
            AppLog.getInstance()
                .log(this, message, 'I');
            backupProgressNotifier.stopped();

        } else {
            backupProgressNotifier.failed();
        }

        broadcastIntent = new Intent(
                "com.mitenex.photobank.services" +
                ".BackupFilesService.BROADCAST");
        // Final status: 0 done, 1 or 2 folder or write failure, 3 disconnected, 4 other error, 5
        // interrupted.
        broadcastIntent.putExtra("status", result);
        broadcastIntent.putExtra("errors", errorCount);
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
                BackupFilesService.interrupted = true;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
