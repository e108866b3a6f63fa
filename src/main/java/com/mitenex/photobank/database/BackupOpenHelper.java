/*
 * Creates and upgrades the SQLite file backup.db, which holds two tables: vendor names, and an
 * incremental_log of files tied to a vendor and unique by hash. The Android helper calls onCreate
 * for a new file and onUpgrade when the stored version is lower. Only the step from version 1 to 2
 * does anything: it adds create_date and fills it from the backup files on disk.
 */
package com.mitenex.photobank.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.File;

public class BackupOpenHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the helper run onUpgrade on existing files, so each new version
     * needs its own step there.
     */
    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "backup.db";
    private final static String TAG = BackupOpenHelper.class.getCanonicalName();

    /**
     * Constructs new instance.
     * @param context Application context needed to open database file.
     */
    public BackupOpenHelper(final Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("CREATE TABLE vendor (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT);");
        db.execSQL("CREATE TABLE incremental_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "source_path TEXT, dest_path TEXT, mirror_path TEXT, size INTEGER, "
                + "status INTEGER, vendor_id INTEGER, hash TEXT, backup_date INTEGER, "
                + "create_date INTEGER, UNIQUE(hash),"
                + " FOREIGN KEY(vendor_id) REFERENCES vendor(_id));");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            // The new column defaults to 0, so a row whose backup file is missing keeps 0 after
            // the loop.
            db.execSQL("ALTER TABLE incremental_log ADD create_date INTEGER DEFAULT 0");
            Cursor cursor = db.rawQuery("SELECT _id, dest_path FROM incremental_log "
                    + "WHERE status = " + BackupStatus.STATUS_DONE, null);
            int affectedRows = 0;
            // All row updates share one transaction, and any exception is logged rather than
            // thrown.
            db.beginTransaction();
            try {
                while (cursor.moveToNext()) {
                    long mediaFileId = cursor.getLong(0);
                    String backupPath = cursor.getString(1);
                    File backup = new File(backupPath);
                    // create_date takes the backup file's last-modified time in milliseconds; rows
                    // whose file is gone are skipped.
                    if (backup.exists()) {
                        db.execSQL(
                                "UPDATE incremental_log SET create_date = ? WHERE _id = ?",
                                new Object[]{backup.lastModified(), mediaFileId});
                        ++affectedRows;
                    }
                }
                db.setTransactionSuccessful();
                Log.d(TAG, "DB upgrade from ver " + oldVersion + " to " + newVersion + ". "
                        + "Updated " + affectedRows + " rows.");
            } catch (Exception e) {
                Log.e(TAG, "Problem with updating database to ver: " + newVersion, e);
            } finally {
                db.endTransaction();
                cursor.close();
            }

        }
    }
}
