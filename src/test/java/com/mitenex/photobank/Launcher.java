package com.mitenex.photobank;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.mitenex.photobank.settings.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the app in its host: builds MainActivity from the launcher intent, runs it to resumed,
 * lets its settings loader and first checks finish, and prints the texts the screen shows.
 * -Ddest=FOLDER and -Dsource=FOLDER save a destination and a custom media source first, as the
 * picker and the settings screen would; -Dstart=true then presses Start and prints the screen again,
 * and the dialog it opened, if any.
 * Run it with the README's start command; the test command leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

	@Test
	public void start() {
		Context context = RuntimeEnvironment.getApplication();
		Host.reset();
		AppSettings settings = AppSettings.getInstance();
		if (System.getProperty("dest") != null) {
			settings.setDestinationFolder(System.getProperty("dest"));
		}
		if (System.getProperty("source") != null) {
			settings.setCustomMediaSource(true, System.getProperty("source"));
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
		Host.run(5);
		System.out.println("--- main screen ---\n" + Host.screenText(controller.get()));
		if (Boolean.getBoolean("start")) {
			controller.get().findViewById(com.mitenex.photobanklite.R.id.ctrl_button).performClick();
			Host.run(5);
			System.out.println("--- after Start ---\n" + Host.screenText(controller.get()));
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("--- dialog ---\n" + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
			}
		}
	}
}
