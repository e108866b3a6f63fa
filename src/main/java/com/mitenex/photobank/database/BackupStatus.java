package com.mitenex.photobank.database;

/**
 * Simple enumeration with possible status values.
 */
public interface BackupStatus {
    /**
     * New record for which there is no backup has been done yet.
     */
    int STATUS_PENDING =    0;
    /**
     * Record with already existing backup file / directory.
     */
    int STATUS_DONE =       2;
    /**
     * Record that is ignored from backup.
     */
    int STATUS_IGNORED =    3;
}
