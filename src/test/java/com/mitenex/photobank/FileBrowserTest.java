/*
 * Tests FileBrowserActivity, the folder picker. open starts it with the same extras Custom path
 * sends: only writable folders, a start folder and excluded folders. screen renders the current
 * path and the listed names as one string, so each step compares a single line, and tapRow and
 * newFolder drive rows and the New folder menu, with Host.run letting each reload finish. The
 * tests walk down and up, make a folder and return it, refuse an excluded folder and a name longer
 * than 20 characters, show the up row of an empty folder, and reopen the picker after Cancel.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Job 3: the folder browser lists, enters, goes up, makes a folder and returns the chosen one. */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

	/**
	 * Each test builds its folder tree in a fresh temporary root.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by open, or in the Cancel test from the picker's own intent.
	 */
	private FileBrowserActivity browser;

	@Before
	public void setUp() {
		Host.reset();
	}

	/** Opens the browser in a folder, as the picker's Custom path does. */
	private void open(File start, File... excluded) {
		// Excluded folders are passed as an ArrayList of File, which the intent stores as a
		// Serializable extra.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileBrowserActivity.class)
				.putExtra("com.mitenex.photobank.onlyWritable", true)
				.putExtra("com.mitenex.photobank.startDir", start.getPath())
				.putExtra("com.mitenex.photobank.excludedPaths", new ArrayList<File>(Arrays.asList(excluded)));
		browser = Robolectric.buildActivity(FileBrowserActivity.class, intent).setup().get();
		// One second of host time lets the first listing load.
		Host.run(1);
	}

	private ListView list() {
		return (ListView) browser.findViewById(R.id.file_listview);
	}

	/** The listed names, one a line, after the current folder's path. */
	private String screen() {
		// The result starts with the current folder's path and a colon, then has each listed name
		// after a space, for example "/tmp/x: a b".
		StringBuilder text = new StringBuilder(((TextView) browser.findViewById(R.id.current_dir)).getText() + ":");
		for (int i = 0; i < list().getCount(); i++) {
			text.append(' ').append(((FileBrowserItem) list().getItemAtPosition(i)).getName());
		}
		return text.toString();
	}

	private void tapRow(int row) {
		// The row is clicked with a null view, its position and an id equal to the position.
		list().performItemClick(null, row, row);
		Host.run(1);
	}

	private void newFolder(String name) {
		shadowOf(browser).clickMenuItem(R.id.new_dir);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(name);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Host.run lets the new folder be made and the list reload before the test reads it.
		Host.run(1);
	}

	@Test
	public void listsEntersGoesUpCreatesAndReturnsFolder() throws Exception {
		String root = tmp.getRoot().getAbsolutePath();
		// Folder a holds c, so entering a later shows one row.
		assertTrue(tmp.newFolder("b").exists() && new File(root, "a/c").mkdirs());
		// A plain file in the root must not be listed, since only folders appear.
		tmp.newFile("f.txt");
		open(tmp.getRoot());
		// The list shows the two folders in name order, without f.txt.
		assertEquals(root + ": a b", screen());
		View row = list().getAdapter().getView(0, null, list());
		// Building row 0 shows that a folder row uses the folder icon and a date of the form
		// yyyy/MM/dd HH:mm.
		assertEquals(R.drawable.ic_folder_list_item, shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		String date = ((TextView) row.findViewById(R.id.last_modified)).getText().toString();
		assertTrue(date, date.matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));

		tapRow(0);
		assertEquals(root + "/a: c", screen());
		browser.findViewById(R.id.up_button).performClick();
		Host.run(1);
		assertEquals(root + ": a b", screen());

		// After it is made, the new folder becomes the current one, so its path heads the screen.
		newFolder("new");
		assertEquals(browser.getString(R.string.toast_new_dir_success, "new"), ShadowToast.getTextOfLatestToast());
		assertTrue(screen(), screen().startsWith(root + "/new:"));
		// OK returns the current folder and finishes with RESULT_OK.
		browser.findViewById(R.id.ok_button).performClick();
		assertTrue(browser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());
		assertEquals(root + "/new", shadowOf(browser).getResultIntent().getStringExtra("com.mitenex.photobank.selectedDir"));
	}

	@Test
	public void excludedFolderAndLongNamesAreRefused() throws Exception {
		File excluded = tmp.newFolder("x");
		// The browser opens in the very folder it is told to exclude.
		open(excluded, excluded);

		// OK on an excluded folder keeps the browser open and shows a toast.
		browser.findViewById(R.id.ok_button).performClick();
		assertFalse(browser.isFinishing());
		assertEquals(browser.getString(R.string.toast_not_this_folder), ShadowToast.getTextOfLatestToast());
		// Twenty-one characters exceed the limit of 20 that the toast names.
		newFolder("abcdefghijklmnopqrstu");
		assertEquals(browser.getString(R.string.toast_dirname_too_long, 20), ShadowToast.getTextOfLatestToast());
		// twenty characters pass the length rule and meet the exclusion
		newFolder("abcdefghijklmnopqrst");
		assertEquals(browser.getString(R.string.toast_not_this_folder), ShadowToast.getTextOfLatestToast());
		// Neither attempt made anything inside the excluded folder.
		assertEquals(0, excluded.list().length);
	}

	@Test
	public void emptyFolderShowsUpRowThatGoesUp() throws Exception {
		tmp.newFolder("empty");
		// The start folder has no subfolders.
		open(new File(tmp.getRoot(), "empty"));
		// The list then holds only the "..." row.
		assertEquals(tmp.getRoot().getAbsolutePath() + "/empty: ...", screen());

		// Tapping the "..." row goes to the parent folder.
		tapRow(0);
		assertEquals(tmp.getRoot().getAbsolutePath() + ": empty", screen());
	}

	@Test
	public void cancelReopensThePicker() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(1);
		main.get().findViewById(R.id.dest_folder_browse).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The picker's positive button starts the browser for a result.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult request = shadowOf(main.get()).getNextStartedActivityForResult();
		// The main screen is paused, as when the browser covers it.
		main.pause();

		// The browser is built from the picker's own request, so its result matches that request.
		browser = Robolectric.buildActivity(FileBrowserActivity.class, request.intent).setup().get();
		browser.findViewById(R.id.cancel_button).performClick();
		assertTrue(browser.isFinishing());
		// The Cancel result and intent are handed back to the main screen before it resumes.
		shadowOf(main.get()).receiveResult(request.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		main.resume();
		shadowOf(Looper.getMainLooper()).idle();

		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A new picker dialog is shown after Cancel, not the old one again.
		assertNotSame(picker, again);
		assertTrue(again.isShowing());
	}
}
