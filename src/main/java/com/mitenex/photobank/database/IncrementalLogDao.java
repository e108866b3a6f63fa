package com.mitenex.photobank.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.mitenex.photobank.services.VendorScanResult;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that provides various interactions with SQLite database that is used by backup application.
 */
public class IncrementalLogDao {
    private static final String TAG = IncrementalLogDao.class.getCanonicalName();
    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static IncrementalLogDao instance = null;

    /**
     * @see android.database.sqlite.SQLiteOpenHelper
     */
    public BackupOpenHelper helper = null;
    /**
     * Number of vendors other than "Camera".
     */
    public int nonCameraVendorCount = 0;

    /**
     * Compiled by prepareUpdateStatement, which must run before updateEntries; released by
     * closeUpdateStatement.
     */
    private SQLiteStatement updateStatement = null;

    /**
     * Constructs new instance. For personal use.
     */
    private IncrementalLogDao() {
        super();
    }

    /**
     * Provides access to singleton DAO instance.
     * @return instance that can be used for database interaction.
     */
    public static IncrementalLogDao getInstance() {
        if (instance == null) {
            instance = new IncrementalLogDao();
        }
        return instance;
    }

    /**
     * Builds a bind list for an IN clause, e.g. len 3 gives "?,?,?".
     */
    private String makePlaceholders(final int len) {
        String[] marks = new String[len];
        Arrays.fill(marks, "?");
        return TextUtils.join(",", marks);
    }

    /**
     * Finds entries in incremental log table with one of given statuses.  <br>
     *     Log format:<br>
     *         [0] - id<br>
     *         [1] - hash<br>
     *         [2] - source_path<br>
     *         [3] - size<br>
     *         [4] - vendor_id<br>
     *         [5] - status<br>
     *         [6] - dest_path<br>
     *         [7] - mirror_path<br>
     * @param statuses Varargs with statuses that can be used as filter.
     * @return Cursor with found log entries.
     */
    public Cursor queryByStatus(final String... statuses) {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        return database.rawQuery(MessageFormat.format(
                "SELECT _id, hash, source_path, size, vendor_id, status, dest_path, mirror_path "
                        + "FROM incremental_log WHERE status IN ({0})",
                makePlaceholders(statuses.length)),
                statuses);
    }

    /**
     * Calculates backup statistics for particular vendor.
     * @param vendorId Vendor id, can be obtained with {@link #queryVendors()}.
     * @return {@link VendorBackupStats} object with calculated values.
     */
    public VendorBackupStats getVendorStats(final long vendorId) {
        // Unlike most methods here, this reads helper without checking it for null.
        VendorBackupStats stats = new VendorBackupStats(this);
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM incremental_log "
                        + "WHERE vendor_id = ? AND status = " + BackupStatus.STATUS_DONE,
                new String[]{String.valueOf(vendorId)});
        // COUNT(*) always yields exactly one row, so moveToFirst cannot land on an empty cursor.
        cursor.moveToFirst();
        stats.vendorId = vendorId;
        stats.backupCount = cursor.getInt(0);
        cursor.close();

        cursor = database.rawQuery(
                "SELECT MAX(backup_date) FROM incremental_log "
                        + "WHERE vendor_id = ? AND status = " + BackupStatus.STATUS_DONE,
                new String[]{String.valueOf(vendorId)});
        // With no DONE rows MAX returns NULL, which getLong reads as 0.
        cursor.moveToFirst();
        stats.lastBackupDate = cursor.getLong(0);
        cursor.close();
        return stats;
    }

    /**
     * Gets a list with backup paths for given {@link VendorBackupStats} that are already exist on
     * backup destination.
     * @param stats Vendor backup statistics.
     * @param filter Enum that specifies what records to return: all or only last backup.
     * @param order Sort order type, 0 - create date asc, 1 - create date desc, 2 - source path asc,
     *              3 - source path desc, any other value - unordered.
     * @return List with absolute paths to backups that exist on backup folder.
     */
    public List getBackedUpPaths(
            final VendorBackupStats stats, final LogFilter filter, final int order) {
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor;

        // An order outside 0..3 leaves orderBy empty, and SQLite returns rows in no defined order.
        String orderBy = "";
        switch (order) {
            case 0:
                orderBy = " ORDER BY create_date ASC";
                break;
            case 1:
                orderBy = " ORDER BY create_date DESC";
                break;
            case 2:
                orderBy = " ORDER BY source_path ASC";
                break;
            case 3:
                orderBy = " ORDER BY source_path DESC";
                break;
            default:
                break;
        }

        // RECENT matches backup_date exactly against stats.lastBackupDate, so stats should come
        // from getVendorStats for the same vendor.
        if (filter == LogFilter.RECENT) {
            cursor = database.rawQuery(
                    "SELECT dest_path FROM incremental_log " +
                            "WHERE vendor_id = ? AND backup_date = ? AND status = " +
                            BackupStatus.STATUS_DONE + orderBy,
                    new String[] {String.valueOf(stats.vendorId),
                                  String.valueOf(stats.lastBackupDate)});
        } else {
            cursor = database.rawQuery(
                    "SELECT dest_path FROM incremental_log " +
                            "WHERE vendor_id = ? AND status = " + BackupStatus.STATUS_DONE + orderBy,
                    new String[] {String.valueOf(stats.vendorId)});
        }
        List paths = new ArrayList();
        while (cursor.moveToNext()) {
            String path = cursor.getString(0);
            // Rows whose backup file no longer exists are skipped, not deleted.
            if (new File(path).exists()) {
                paths.add(path);
            }
        }
        cursor.close();
        return paths;
    }

    /**
     * Opens connection to database.
     * @param context application context
     */
    public void init(final Context context) {
        // Later calls keep the first helper, and their context is ignored.
        if (helper == null) {
            helper = new BackupOpenHelper(context);
        }
    }

    /**
     * Deletes incremental log entries.
     */
    public void deleteByIds(final List ids) {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        SQLiteStatement statement = database.compileStatement(
                "DELETE FROM incremental_log WHERE _id = ?");
        try {
            for (Object id : ids) {
                statement.bindLong(1, (Long) id);
                statement.execute();
            }
            database.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Problem with delete obsolete incr log entry", e);
        } finally {
            database.endTransaction();
            statement.close();
        }
    }

    /**
     * Updates entries in database.
     * @param entries Array that contains ContentValues with values for incremental log
     *                table columns. <br>
     *                    Update order:<br>
     *                      [0] - dest_path<br>
     *                      [1] - status<br>
     *                      [2] - mirror_path<br>
     *                      [3] - backup_date<br>
     *                      [4] - create_date<br>
     *                      [5] - _id
     * @param n Number of elements in array, needed as array size may be larger than needed.
     */
    public void updateEntries(final ContentValues[] entries, final int count) {
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (int i = 0; i < count; ++i) {
                // bindString rejects null, so a missing path (a file not read) is bound as SQL NULL.
                if (entries[i].getAsString("dest_path") == null) {
                    updateStatement.bindNull(1);
                } else {
                    updateStatement.bindString(1, entries[i].getAsString("dest_path"));
                }
                updateStatement.bindLong(2, entries[i].getAsLong("status"));
                if (entries[i].getAsString("mirror_path") == null) {
                    updateStatement.bindNull(3);
                } else {
                    updateStatement.bindString(3, entries[i].getAsString("mirror_path"));
                }
                updateStatement.bindLong(4, entries[i].getAsLong("backup_date"));
                updateStatement.bindLong(5, entries[i].getAsLong("create_date"));
                updateStatement.bindLong(6, entries[i].getAsLong("_id"));
                updateStatement.execute();
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Problem with updating incremental log entry", e);
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Gets query with minimal set of columns that are needed to build mirror paths.
     * Format:
     *      [0] - _id;
     *      [1] - dest path;
     *      [2] - mirror path;
     * Only entries with either dest path or mirror path set are returned.
     * @param vendorIds Vendor ids, can be obtained with {@link #queryVendors()}.
     * @return Cursor that contains record set that match specified vendor IDs.
     */
    public Cursor queryBackupsByVendor(final String... vendorIds) {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        return database.rawQuery(MessageFormat.format(
                "SELECT _id, dest_path, mirror_path FROM incremental_log WHERE vendor_id IN ({0})"
                        + " AND (dest_path is NOT NULL OR mirror_path IS NOT NULL)"
                        + " ORDER BY  vendor_id",
                makePlaceholders(vendorIds.length)),
                vendorIds);
    }

    /**
     * Deletes all records from incremental_log table that has status pending.
     * Vendor records without any log records are also removed after incr log records deletion.
     */
    public void deletePendingEntries() {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(
                    "DELETE FROM incremental_log WHERE status = ?",
                    new Object[] {BackupStatus.STATUS_PENDING});
            database.execSQL(
                    "DELETE FROM vendor WHERE _id IN " + "(SELECT _id  FROM vendor v"
                            + " WHERE NOT EXISTS (SELECT 1 FROM incremental_log as l "
                                + "WHERE vendor_id = v._id))");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Adds new entries into incremental log.
     */
    public void syncVendorsAndLog(final List pending) {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        // Maps vendor name to _id. New vendors are added to the map as they are inserted, so a
        // name repeated in pending is inserted only once.
        Map vendorIds = new HashMap();
        Cursor cursor = database.rawQuery(
                "SELECT _id, name FROM vendor ORDER BY name", null);
        while (cursor.moveToNext()) {
            vendorIds.put(cursor.getString(1), cursor.getLong(0));
        }
        cursor.close();
        boolean transactionStarted = false;
        try {
            for (Object entry : pending) {
                if (vendorIds.get(((VendorScanResult) entry).vendorName) != null) {
                    continue;
                }
                // The transaction is opened lazily, only when at least one vendor is new.
                if (!transactionStarted) {
                    database.beginTransaction();
                    transactionStarted = true;
                }
                ContentValues values = new ContentValues();
                values.put("name", ((VendorScanResult) entry).vendorName);
                long id = database.insert("vendor", "name", values);
                vendorIds.put(((VendorScanResult) entry).vendorName, id);
            }
            if (transactionStarted) {
                database.setTransactionSuccessful();
            }
        } catch (SQLException e) {
            Log.e(TAG, "Problem with synchronisation of vendor", e);
        } finally {
            if (transactionStarted) {
                database.endTransaction();
            }
        }

        // The log rows use their own transaction, so vendors already committed stay even if this
        // phase fails.
        database.beginTransaction();
        SQLiteStatement statement = database.compileStatement(
                "INSERT INTO incremental_log "
                        + "(source_path, size, status, vendor_id, hash) "
                        + "VALUES (?, ?, ?, ?, ?)");
        try {
            for (Object entry : pending) {
                for (String hash : ((VendorScanResult) entry).filesByHash.keySet()) {
                    // Value format: <source path>_<size>
                    String pathSize = ((VendorScanResult) entry).filesByHash.get(hash);
                    // lastIndexOf keeps underscores inside the path, e.g. "/DCIM/a_b.jpg_2048"
                    // gives path "/dcim/a_b.jpg" and size 2048.
                    int index = pathSize.lastIndexOf("_");
                    long size = Long.valueOf(pathSize.substring(index + 1));
                    // Source paths are stored lowercased.
                    statement.bindString(1, pathSize.substring(0, index).toLowerCase());
                    statement.bindLong(2, size);
                    statement.bindLong(3, BackupStatus.STATUS_PENDING);
                    statement.bindLong(4, (Long) vendorIds.get(((VendorScanResult) entry).vendorName));
                    statement.bindString(5, hash);
                    try {
                        statement.executeInsert();
                    } catch (SQLiteConstraintException e) {
                        database.execSQL(
                                "UPDATE incremental_log SET status = ? WHERE hash = ?",
                                new Object[] {BackupStatus.STATUS_PENDING, hash});
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Log.e(TAG, "Problem with adding  incremental log entry", e);
        } finally {
            database.endTransaction();
            statement.close();
        }
    }

    /**
     * Provides cursor with vendors list.
     * @return Cursor that contains all available vendor ids and names, ordered by name.
     */
    public Cursor queryVendors() {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        return database.rawQuery("SELECT _id, name FROM vendor ORDER BY name", null);
    }

    /**
     * Deletes log records for requested vendors.
     * @param vendorIds Vendor ids for which log data must be deleted.
     */
    public void deleteByVendorIds(final String[] vendorIds) {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            for (String id : vendorIds) {
                database.execSQL(
                        "DELETE FROM incremental_log WHERE vendor_id = ?",
                        new Object[] {id});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Do not want anyone to copy DAO.
     * @return nothing, throws exception.
     * @throws CloneNotSupportedException
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    /**
     * Provides query for vendors from Vendor table, that have at least one entry with status
     * DONE in incremental log whose backup file exists. Query format: (vendor_id, vendor_name).
     * @return Cursor with vendor names and ids.
     */
    public Cursor queryVendorsWithBackups() {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor vendors =  database.rawQuery(
                "SELECT _id, name FROM vendor WHERE _id IN "
                        + "(SELECT vendor_id FROM incremental_log "
                            + "WHERE status = " + BackupStatus.STATUS_DONE + ")", null);
        List validVendorIds = new ArrayList();
        try {
            while (vendors.moveToNext()) {
                boolean validVendor = false;
                int vendorId = vendors.getInt(0);
                Cursor backupPaths = database.rawQuery(
                        "SELECT dest_path FROM incremental_log "
                                + "WHERE vendor_id = ? AND status = " + BackupStatus.STATUS_DONE,
                        new String[] {String.valueOf(vendorId)});
                try {
                    while (backupPaths.moveToNext()) {
                        String path = backupPaths.getString(0);
                        // One existing backup file is enough to keep the vendor, so the scan stops
                        // there.
                        if (new File(path).exists()) {
                            validVendor = true;
                            break;
                        }
                    }
                } finally {
                    backupPaths.close();
                }
                if (validVendor) {
                    validVendorIds.add(vendorId);
                }
            }
        } finally {
            vendors.close();
        }
        if (validVendorIds.size() > 0) {
            // The ids are ints read from the table, joined as e.g. "1,4,7".
            return database.rawQuery(
                MessageFormat.format(
                        "SELECT _id, name FROM vendor WHERE _id IN ({0})",
                        TextUtils.join(",", validVendorIds)), null);
        } else {
            // When no vendor qualifies, this still returns a cursor with the same columns instead
            // of null.
            return database.rawQuery(
                MessageFormat.format(
                        "SELECT _id, name FROM vendor WHERE _id IN ({0})", "99999"), null);
        }
    }

    /**
     * Provides query for vendors from Vendor table, that have at least one entry with status
     * DONE in incremental log. Query format: (vendor_id, vendor_name). No check for
     * actual existence of corresponding files in backup folder.
     * @return Cursor with vendor names and ids.
     */
    public Cursor queryBackedUpVendors() {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        return database.rawQuery(
                "SELECT _id, name FROM vendor WHERE _id IN "
                        + "(SELECT vendor_id FROM incremental_log "
                        + "WHERE status = " + BackupStatus.STATUS_DONE + ")", null);
    }

    /**
     * Prepares update statement used by {@link #updateEntries(ContentValues[], int)}.
     */
    public void prepareUpdateStatement() {
        updateStatement = helper.getWritableDatabase().compileStatement(
                "UPDATE incremental_log "
                + "SET dest_path = ?, status = ?, mirror_path = ?, backup_date = ?, create_date = ? "
                + "WHERE _ID = ?");
    }

    /**
     * Closes pre-compiled update statement.
     */
    public void closeUpdateStatement() {
        updateStatement.close();
    }

    /**
     * Deletes vendors that does not have any records in log.
     */
    public void deleteOrphanVendors() {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        database.beginTransaction();
        try {
            database.execSQL(
                    "DELETE FROM vendor WHERE _id IN "
                            + "(SELECT _id  FROM vendor v WHERE NOT EXISTS "
                                + "(SELECT 1 FROM incremental_log as l "
                                + "WHERE vendor_id = v._id))");
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Counts vendors with name that differs from Camera, updates vendorCount var.
     */
    public void countNonCameraVendors() {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getReadableDatabase();
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(*) FROM vendor "
                + "WHERE name COLLATE NOCASE != 'camera'", null);
        cursor.moveToFirst();
        nonCameraVendorCount = cursor.getInt(0);
        cursor.close();
    }

    /**
     * Reclaim unused db space, then closes the database.
     */
    public void vacuum() {
        if (helper == null) {
            throw new DaoNotOpenException(this);
        }
        SQLiteDatabase database = helper.getWritableDatabase();
        database.execSQL("VACUUM");
        database.close();
    }
}
