package com.mitenex.photobank.services;

import android.content.Context;

import com.mitenex.photobanklite.R;

/**
 * Status-bar notification of a run that deletes backups: its progress, then how it ended,
 * which opens the log.
 */
public class DeleteProgressNotifier extends ServiceNotifier {

    /**
     * Construct the notifier
     *
     * @param context the delete service
     */
    public DeleteProgressNotifier(final Context context) {
        super(context, 2);
    }

    /**
     * Shows that cur of max backups are deleted.
     */
    public void progress(final int cur, final int max) {
        showProgress(R.string.notif_delete_progress, cur, max);
    }

    /**
     * All the backups were deleted.
     */
    public void completed() {
        showEnd(R.drawable.ic_msgbox_info, R.string.notif_delete_completed,
                context.getString(R.string.notif_show_log), logScreen());
    }

    /**
     * The deletion was stopped on request.
     */
    public void stopped() {
        showEnd(R.drawable.ic_msgbox_info, R.string.notif_delete_stopped,
                context.getString(R.string.notif_show_log), logScreen());
    }

    /**
     * The deletion ended, but count files could not be deleted.
     */
    public void failed(final int count) {
        showEnd(R.drawable.ic_msgbox_warn, R.string.notif_delete_failed,
                context.getString(R.string.notif_delete_failed_text, count), logScreen());
    }
}
