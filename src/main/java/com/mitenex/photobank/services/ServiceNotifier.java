package com.mitenex.photobank.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.mitenex.photobank.LogViewActivity;
import com.mitenex.photobank.MainActivity;
import com.mitenex.photobanklite.R;

/**
 * Status-bar notification of a service run, the part the backup and delete notifiers share:
 * an ongoing progress bar while the run goes on, then its end state, which opens a screen
 * when tapped.
 */
abstract class ServiceNotifier {

    /** The reporting service */
    final Context context;

    /** Notification id, one per kind of run, so each state replaces the last one */
    private final int id;

    /** Posts the notifications */
    private final NotificationManager manager;

    /**
     * Construct the notifier
     *
     * @param context the reporting service
     * @param id notification id
     */
    ServiceNotifier(final Context context, final int id) {
        this.context = context;
        this.id = id;
        manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Shows the running state; a tap brings the main screen up.
     *
     * @param titleId title string
     * @param cur current item, from 1
     * @param max number of items
     */
    final void showProgress(final int titleId, final int cur, final int max) {
        Intent main = new Intent(context, MainActivity.class).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        manager.notify(id, builder(android.R.drawable.stat_notify_sync, titleId,
                context.getString(R.string.notif_progress, cur, max), main)
                .setOngoing(true).setProgress(max, cur, false).build());
    }

    /**
     * Shows an end state, dismissed by the tap that opens the target screen.
     *
     * @param iconId status-bar icon
     * @param titleId title string
     * @param text detail text
     * @param target intent of the screen to open
     */
    final void showEnd(final int iconId, final int titleId, final String text,
            final Intent target) {
        manager.notify(id, builder(iconId, titleId, text, target)
                .setAutoCancel(true).build());
    }

    /**
     * @return intent of the log screen, marked as opened from a notification
     */
    final Intent logScreen() {
        return new Intent(context, LogViewActivity.class).putExtra("senderNotif", true);
    }

    private NotificationCompat.Builder builder(final int iconId, final int titleId,
            final String text, final Intent target) {
        return new NotificationCompat.Builder(context)
                .setSmallIcon(iconId)
                .setContentTitle(context.getString(titleId))
                .setContentText(text)
                .setContentIntent(PendingIntent.getActivity(context, id, target,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }
}
