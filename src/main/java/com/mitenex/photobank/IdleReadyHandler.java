/*
 * Sets ReviewActivity.loading once the message queue first goes idle.
 */
package com.mitenex.photobank;

import android.os.MessageQueue;

class IdleReadyHandler implements MessageQueue.IdleHandler {
		final ReviewActivity activity;

		IdleReadyHandler(ReviewActivity activity) {
			this.activity = activity;
		}

        @Override
        public boolean queueIdle() {
            activity.loading = true;
            // False removes this handler after its first run.
            return false;
        }

    }
