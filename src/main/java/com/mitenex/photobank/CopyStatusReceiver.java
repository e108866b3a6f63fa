/*
 * Turns status broadcasts from a copy run into what MainActivity shows on its control button. Each
 * broadcast carries an int "status" extra. One value reports progress counts. The others end the
 * run with a message that MessageBuilder builds, activity.controlStatus stores and controlButton
 * shows. After any broadcast other than progress, the action buttons are enabled again and folder
 * stats refreshed, except when a valid media source sends the activity straight into a new enqueue
 * scan.
 */
package com.mitenex.photobank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitenex.photobank.components.MessageBuilder;
import com.mitenex.photobanklite.R;

class CopyStatusReceiver extends BroadcastReceiver {
        final MainActivity activity;

        CopyStatusReceiver (MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra reads as -1, which matches no branch but still falls
            // into the final re-enable block.
            int status = intent.getIntExtra("status", -1);
            // Copying in progress
            if ( status == 6 ) {
                // The progress extras default to 0 when absent, so a bare progress broadcast
                // reports 0 of 0.
                int totalBacked		= intent.getIntExtra("progressCurr", 0);
                int totalToBackup	= intent.getIntExtra("progressMax", 0);
                // If updateProgress reports false, the progress status with a stop button is shown
                // first, then the same numbers are applied again.
                if ( ! activity.controlButton.updateProgress(totalBacked, totalToBackup) ) {
                    activity.controlStatus = new MessageBuilder().
                            addProgress(activity.getResources().getString(R.string.ctrl_btn_progress_copy)).
                            addButton(activity.getResources().getString(R.string.ctrl_btn_btn_stop), MainActivity.BUTTON_STOP);
                    activity.controlButton.show(activity.controlStatus);
                    activity.controlButton.updateProgress(totalBacked, totalToBackup);
                }
            // Copying finished
            } else if ( status == 0 ) {
                // A missing errors extra counts as zero errors and gives the success message with
                // a plain button.
                int errors = intent.getIntExtra("errors", 0);
                if ( errors == 0 ) {
                    activity.controlStatus = new MessageBuilder().
                            addInfo(activity.getResources().getString(R.string.ctrl_btn_success)).
                            addButton(activity.getResources().getString(R.string.ctrl_btn_disconnect));
                } else {
                    activity.controlStatus = new MessageBuilder().
                            addWarning(activity.getResources().getString(R.string.ctrl_btn_some)).
                            addButton(activity.getResources().getString(R.string.ctrl_btn_btn_details), MainActivity.BUTTON_DETAILS);
                }
                activity.controlButton.show(activity.controlStatus);
            // Copying ended: rescan the source or ask to connect
            } else if ( status == 5 ) {
                // With a valid source the early return skips the final block, so the action
                // buttons stay as they are while the new scan starts.
                if ( activity.isMediaSourceValid() ) {
                    activity.refreshFolderStats();
                    activity.startEnqueueScan();
                    return;
                }
                activity.showConnectStatus();
            } else if ( status == 1 ) {
                // Status 1 and 2 build the same error layout with a retry button bound to
                // BUTTON_CONNECT; only the message string differs.
                activity.controlStatus = new MessageBuilder().
                        addError(activity.getResources().getString(R.string.ctrl_btn_cant_write_dest)).
                        addButton(activity.getResources().getString(R.string.ctrl_btn_btn_retry), MainActivity.BUTTON_CONNECT);
                activity.controlButton.show(activity.controlStatus);
            } else if ( status == 2 ) {
                activity.controlStatus = new MessageBuilder().
                        addError(activity.getResources().getString(R.string.ctrl_btn_cant_write_mirr)).
                        addButton(activity.getResources().getString(R.string.ctrl_btn_btn_retry), MainActivity.BUTTON_CONNECT);
                activity.controlButton.show(activity.controlStatus);
            } else if ( status == 3 ) {
                // Unlike the other end states, this warning's button is added without an id.
                activity.controlStatus = new MessageBuilder().
                        addWarning(activity.getResources().getString(R.string.ctrl_btn_cant_read)).
                        addButton(activity.getResources().getString(R.string.ctrl_btn_reconnect));
                activity.controlButton.show(activity.controlStatus);
            } else if ( status == 4 ) {
                // Status 4 shows an error with a details button, like the warning for a run that
                // finished with errors.
                activity.controlStatus = new MessageBuilder().
                        addError(activity.getResources().getString(R.string.ctrl_btn_error)).
                        addButton(activity.getResources().getString(R.string.ctrl_btn_btn_details), MainActivity.BUTTON_DETAILS);
                activity.controlButton.show(activity.controlStatus);
            }
            // Only progress broadcasts skip this; every other value re-enables the action buttons
            // and refreshes folder stats.
            if ( status != 6 ) {
                activity.enableActionButtons();
                activity.refreshFolderStats();
            }
        }

    }
