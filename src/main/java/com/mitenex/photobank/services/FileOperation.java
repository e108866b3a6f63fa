package com.mitenex.photobank.services;

/**
 * Outcome of the backup of one file, filled by BackupFilesService.backupFile and reused for
 * every file of a run.
 */
public class FileOperation {

    /**
     * 0 copied (or already there), 1 destination write failed, 2 mirror write failed,
     * 3 read error, 4 other error
     */
    public int result;

    /** Path of the backup file, null when there is none */
    public String destPath;

    /** Path of the mirror copy, null when there is none */
    public String mirrorPath;

    /**
     * Clears the holder for the next file.
     */
    public void reset() {
        result = 0;
        destPath = null;
        mirrorPath = null;
    }
}
