/*
 * Turns status broadcasts from a delete run into MainActivity's control button state, in the same
 * way as CopyStatusReceiver but with its own status numbers. Two end values start a rescan when
 * the media source is valid. One shows an info message with a details button. One reports progress
 * with a button bound to BUTTON_DELETE.
 */
package com.mitenex.photobank;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mitenex.photobank.components.MessageBuilder;
import com.mitenex.photobanklite.R;

class DeleteStatusReceiver extends BroadcastReceiver {
        final MainActivity activity;

        DeleteStatusReceiver (MainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing status reads as -1, matches no branch, and only reaches the re-enable
            // block.
            int status = intent.getIntExtra("status", -1);
            // Deleting ended: rescan the source or ask to connect
            if ( status == 0 || status == 3 ) {
                if ( activity.isMediaSourceValid() ) {
                    activity.refreshFolderStats();
                    activity.startEnqueueScan();
                    return;
                }
                activity.showConnectStatus();
            } else if ( status == 1 ) {
                activity.controlStatus = new MessageBuilder().
                        addInfo(activity.getResources().getString(R.string.ctrl_btn_some_deleted)).
                        addButton(activity.getResources().getString(R.string.ctrl_btn_btn_details), MainActivity.BUTTON_DETAILS);
                activity.controlButton.show(activity.controlStatus);
            // Deleting in progress
            } else if ( status == 2 ) {
                // Counts default to 0 if the extras are missing.
                int totalBacked		= intent.getIntExtra("progressCurr", 0);
                int totalToBackup	= intent.getIntExtra("progressMax", 0);
                if ( ! activity.controlButton.updateProgress(totalBacked, totalToBackup) ) {
                    activity.controlStatus = new MessageBuilder().
                            addProgress(activity.getResources().getString(R.string.ctrl_btn_progress_delete)).
                            addButton(activity.getResources().getString(R.string.ctrl_btn_btn_delete), MainActivity.BUTTON_DELETE);
                    activity.controlButton.show(activity.controlStatus);
                    activity.controlButton.updateProgress(totalBacked, totalToBackup);
                }
            }
            // Everything but progress, including unknown values, re-enables the action buttons and
            // refreshes folder stats.
            if ( status != 2 ) {
                activity.enableActionButtons();
                activity.refreshFolderStats();
            }
        }

    }
