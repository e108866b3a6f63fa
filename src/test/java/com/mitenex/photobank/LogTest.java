/*
 * Tests the log screen opened from the main screen's menu. Entries are written through AppLog
 * before the screen opens; openLog starts MainActivity, clicks the log item and builds
 * LogViewActivity from the intent it started. answerClear presses a button of the clear-log
 * dialog, and the tests check the shown text, the colour of an error entry, the empty-state views,
 * and that backup.log is emptied only after confirmation.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.mitenex.photobank.logging.AppLog;
import com.mitenex.photobanklite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 8: the log screen shows the coloured entries and clears them after confirmation. */
@RunWith(RobolectricTestRunner.class)
public class LogTest {

	/**
	 * The application's strings build the expected entries, and its files folder holds backup.log.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	private LogViewActivity log;

	@Before
	public void setUp() {
		Host.reset();
	}

	/** Opens the log from the main screen's menu. */
	private void openLog() {
		// The main screen is built first, so the log screen comes from the intent its menu starts.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(1);
		shadowOf(main).clickMenuItem(R.id.log);
		log = Robolectric.buildActivity(LogViewActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private String shown() {
		return ((TextView) log.findViewById(R.id.log)).getText().toString();
	}

	private void answerClear(int button) {
		shadowOf(log).clickMenuItem(R.id.clear_log);
		// The clear-log item asks for confirmation, and the chosen button answers it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		Host.run(1);
	}

	@Test
	public void showsEntriesAndClearsAfterConfirmation() {
		// A summary of 3 files and 15000 bytes is expected to read "3 files (15.0 kB)".
		AppLog.getInstance().logBackupSummary(context, 3, 15000);
		String error = context.getString(R.string.log_entry_backup_disconnected);
		// The entry is logged with level 'E', which the colour check below relies on.
		AppLog.getInstance().log(context, error, 'E');
		openLog();

		assertTrue(shown(), shown().contains("Backup completed: 3 files (15.0 kB)"));
		Spanned text = (Spanned) ((TextView) log.findViewById(R.id.log)).getText();
		// The spans covering the error entry are taken from its first character to the end of the
		// text.
		ForegroundColorSpan[] colours = text.getSpans(text.toString().indexOf(error), text.length(), ForegroundColorSpan.class);
		// The last of these spans paints the error in 0xFFCC0000, an opaque colour.
		assertEquals(0xFFCC0000, colours[colours.length - 1].getForegroundColor());

		// The negative button keeps every entry.
		answerClear(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(shown(), shown().contains(error));
		answerClear(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", shown());
		assertEquals(View.GONE, log.findViewById(R.id.scroll).getVisibility());
		assertEquals(View.VISIBLE, log.findViewById(R.id.no_log_entries).getVisibility());
		// After clearing, backup.log has length 0 in the files folder.
		assertEquals(0, new File(context.getFilesDir(), "backup.log").length());
	}

	@Test
	public void emptyLogShowsEmptyStateAndAsksNothing() {
		openLog();
		// With no entries, the text area is gone and the empty-state view is shown.
		assertEquals(View.GONE, log.findViewById(R.id.scroll).getVisibility());
		assertEquals(View.VISIBLE, log.findViewById(R.id.no_log_entries).getVisibility());

		shadowOf(log).clickMenuItem(R.id.clear_log);
		shadowOf(Looper.getMainLooper()).idle();
		// Clearing an empty log opens no confirmation dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
