package com.mitenex.photobank.database;

/**
 * Used to hold vendor's backup statistics.
 */
public class VendorBackupStats {
    /**
     * Vendor ID.
     */
    long vendorId;
    /**
     * Latest backup date.
     */
    long lastBackupDate;
    /**
     * Number of backed up entries.
     */
    int backupCount;
    /**
     * Dao that was used to calculate backup stats.
     */
    final IncrementalLogDao dao;

    /**
     * Constructs new instance and provides access to creator's dao.
     * @param dao Dao that is used to acquire backup statistics.
     */
    public VendorBackupStats(final IncrementalLogDao dao) {
        // Fields start at zero; getVendorStats fills vendorId, backupCount and lastBackupDate
        // after construction.
        this.dao = dao;
    }
}
