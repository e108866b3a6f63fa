package com.mitenex.photobank.database;

/**
 * Enumeration with filters for {@link IncrementalLogDao#getBackedUpPaths(
 * VendorBackupStats, LogFilter, int)} method.
 */
public enum LogFilter {
    /**
     * No filtering will be applied.
     */
    ALL,
    /**
     * Only records from last backup operation will be returned.
     */
    RECENT
}
