package com.mitenex.photobank.services;

import android.content.Context;
import android.content.Intent;

import com.mitenex.photobank.ReviewActivity;
import com.mitenex.photobanklite.R;

/**
 * Status-bar notification of a backup run: its progress, then how it ended. A completed
 * backup opens the review of the vendor's recent files, any other end opens the log.
 */
public class BackupProgressNotifier extends ServiceNotifier {

    /**
     * Construct the notifier
     *
     * @param context the backup service
     */
    public BackupProgressNotifier(final Context context) {
        super(context, 1);
    }

    /**
     * Shows the copy of file cur of max.
     */
    public void progress(final int cur, final int max) {
        showProgress(R.string.notif_backup_progress, cur, max);
    }

    /**
     * The backup finished, but count files could not be read.
     */
    public void errors(final int count) {
        showEnd(R.drawable.ic_msgbox_warn, R.string.notif_backup_errors,
                context.getString(R.string.notif_backup_errors_text, count), logScreen());
    }

    /**
     * The backup finished; a tap reviews the recent files of the vendor.
     *
     * @param totalFiles number of files backed up
     * @param vendorId vendor to review
     */
    public void completed(final int totalFiles, final long vendorId) {
        showEnd(R.drawable.ic_msgbox_info, R.string.notif_backup_completed,
                context.getString(R.string.notif_backup_completed_text, totalFiles),
                new Intent(context, ReviewActivity.class)
                        .putExtra("recent", true).putExtra("vendorId", vendorId));
    }

    /**
     * The media source went away during the backup.
     */
    public void disconnected() {
        showEnd(R.drawable.ic_msgbox_warn, R.string.notif_backup_disconnected,
                context.getString(R.string.notif_backup_disconnected_text), logScreen());
    }

    /**
     * The backup was stopped on request.
     */
    public void stopped() {
        showEnd(R.drawable.ic_msgbox_info, R.string.notif_backup_stopped,
                context.getString(R.string.notif_show_log), logScreen());
    }

    /**
     * The backup failed.
     */
    public void failed() {
        showEnd(R.drawable.ic_msgbox_error, R.string.notif_backup_failed,
                context.getString(R.string.notif_show_log), logScreen());
    }
}
