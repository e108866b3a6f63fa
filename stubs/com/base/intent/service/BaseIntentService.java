/*
 * Stand-in for an outside base of queued services (not served): a named IntentService that runs
 * each started intent through onHandleIntent on its worker thread, one at a time.
 */
package com.base.intent.service;

import android.app.IntentService;

public abstract class BaseIntentService extends IntentService {

	public BaseIntentService(String name) {
		super(name);
	}
}
