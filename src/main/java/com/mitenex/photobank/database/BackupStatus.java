package com.mitenex.photobank.database;

/**
 * Simple enumeration with possible status values.
 */
public interface BackupStatus {
    /**
     * New record for which there is no backup has been done yet.
     */
    int STATUS_PENDING =    Integer.valueOf("0");
    /**
     * Record with already existing backup file / directory.
     */
    int STATUS_DONE =       Integer.valueOf("2");
    /**
     * Record that is ignored from backup.
     */
    int STATUS_IGNORED =    Integer.valueOf("3");
}
