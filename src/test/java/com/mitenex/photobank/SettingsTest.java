/*
 * Drives the settings screen as a user would: openSettings starts the main screen, clicks its
 * Settings menu item, pauses it and starts the settings activity from the intent it launched,
 * keeping the first fragment. tap clicks a preference's row in the fragment's list, press clicks a
 * dialog button and idles the main looper so its listener runs, and browseSource answers the
 * folder browser with a chosen path. The tests then read the saved settings, the dialogs, the
 * toasts and the main screen.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.widget.EditText;
import android.widget.ListView;

import com.jakewharton.disklrucache.DiskLruCache;
import com.mitenex.photobank.imaging.ImageCacheParams;
import com.mitenex.photobank.services.BackupFilesService;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobanklite.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** Job 9: the settings screen, opened from the main menu, and the rules of its preferences. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	/**
	 * Kept as a controller so a test can resume the main screen after leaving settings.
	 */
	private ActivityController<MainActivity> main;
	private EditPreferencesActivity settings;
	private SettingsFragment fragment;

	@Before
	public void setUp() {
		Host.reset();
		context = RuntimeEnvironment.getApplication();
	}

	/** Starts the main screen and opens Settings from its menu. */
	private void openSettings() {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(1);
		shadowOf(main.get()).clickMenuItem(R.id.settings);
		Intent intent = shadowOf(main.get()).getNextStartedActivity();
		// Paused as when another activity covers it; resuming it later takes it through its resume
		// step again.
		main.pause();
		settings = Robolectric.buildActivity(EditPreferencesActivity.class, intent).setup().get();
		// Idling lets the fragment be attached before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		fragment = (SettingsFragment) settings.getFragmentManager().getFragments().get(0);
	}

	/** Taps the preference's row in the settings list and returns the dialog it opens, if any. */
	private AlertDialog tap(String key) {
		Preference preference = fragment.findPreference(key);
		ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			// Rows are matched by identity with the preference object; a key not in the list
			// clicks nothing.
			if (list.getItemAtPosition(i) == preference) {
				list.performItemClick(null, i, i);
			}
		}
		// Only a DialogPreference gives a dialog, and only after the click above has shown it;
		// other preferences give null.
		return (preference instanceof DialogPreference) ? (AlertDialog) ((DialogPreference) preference).getDialog() : null;
	}

	/** Presses a dialog button; the dialog's handler runs its listener on the main looper. */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Ticks the custom source on, browses and answers the browser with the given folder. */
	private AlertDialog browseSource(String folder) {
		AlertDialog dialog = tap("mediaSourcePreference");
		dialog.findViewById(R.id.media_source_active).performClick();
		dialog.findViewById(R.id.media_source_browse).performClick();
		Intent browse = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());
		// Returns RESULT_OK with the folder under the selectedDir extra to the settings activity,
		// as the browser would.
		shadowOf(settings).receiveResult(browse, Activity.RESULT_OK,
				new Intent().putExtra("com.mitenex.photobank.selectedDir", folder));
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void thumbnailSwitchAndBrowsedSourceReachTheApp() throws Exception {
		File source = tmp.newFolder("card");
		File camera = new File(source, "dcim/100canon");
		assertTrue(camera.mkdirs());
		Files.write(new File(camera, "img_0001.jpg").toPath(), new byte[4000]);
		Files.write(new File(camera, "img_0002.jpg").toPath(), new byte[6000]);
		AppSettings.getInstance().setDestinationFolder(tmp.newFolder("dest").getPath());
		openSettings();

		tap("loadThumbnails");
		// One tap on the row turns the thumbnail setting off.
		assertFalse(AppSettings.getInstance().isLoadThumbnails());
		press(browseSource(source.getPath()), DialogInterface.BUTTON_POSITIVE);
		settings.finish();
		main.resume();
		// Resuming the main screen makes it scan the new source: 4000 + 6000 = 10000 bytes, shown
		// as 10.0 kB.
		Host.run(5);

		assertTrue(AppSettings.getInstance().isCustomMediaSourceEnabled());
		assertEquals(source.getPath(), AppSettings.getInstance().getCustomMediaSource());
		String screen = Host.screenText(main.get());
		assertTrue(screen, screen.contains("Found 2 files (10.0 kB)"));
	}

	@Test
	public void dcimFixTrimsDcim() {
		openSettings();
		AlertDialog dialog = browseSource(new File(tmp.getRoot(), "card/DCIM").getPath());

		// Choosing a folder ending in DCIM brings up a further alert; its positive button trims
		// that last part, leaving the card folder in the text field.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(new File(tmp.getRoot(), "card").getPath(),
				((EditText) dialog.findViewById(R.id.media_source_folder)).getText().toString());
	}

	@Test
	public void sourceIsLockedWhileBackupRuns() throws Exception {
		Field running = BackupFilesService.class.getDeclaredField("running");
		running.setAccessible(true);
		// The static running flag is set by reflection; finally clears it even when the assertion
		// fails.
		running.set(null, true);
		try {
			openSettings();
			assertFalse(fragment.findPreference("mediaSourcePreference").isEnabled());
		} finally {
			running.set(null, false);
		}
	}

	@Test
	public void clearListAndClearCacheEmptyThem() throws Exception {
		AppSettings.getInstance().setCustomPaths(new String[] { "/mnt/a", "/mnt/b" });
		File thumbs = new ImageCacheParams(context).diskCacheDir;
		// App version 1, one value per entry and a 1 MiB limit; the entry's value 0 is stored as
		// the file thumb.0 checked below.
		DiskLruCache cache = DiskLruCache.open(thumbs, 1, 1, 1 << 20);
		DiskLruCache.Editor editor = cache.edit("thumb");
		OutputStream out = editor.newOutputStream(0);
		out.write(new byte[100]);
		out.close();
		editor.commit();
		cache.close();
		openSettings();

		press(tap("clearCustomPaths"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, AppSettings.getInstance().getCustomPaths().length);
		assertEquals(context.getString(R.string.toast_cleared_list), ShadowToast.getTextOfLatestToast());

		// The cache file must exist first, so its absence afterwards shows the clear button
		// removed it.
		assertTrue(new File(thumbs, "thumb.0").exists());
		press(tap("clearCache"), DialogInterface.BUTTON_POSITIVE);
		assertFalse(new File(thumbs, "thumb.0").exists());
		assertEquals(context.getString(R.string.toast_cache_cleared), ShadowToast.getTextOfLatestToast());
	}
}
