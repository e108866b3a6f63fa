/*
 * Stand-in for an outside work sender (not served): a(Context, Intent) hands the intent to the
 * service that it names.
 */
package com.a.a.a;

import android.content.Context;
import android.content.Intent;

public class a {
	public static void a(Context context, Intent intent) {
		context.startService(intent);
	}
}
