/*
 * Tests choosing the backup destination from the main screen's browse button. openPicker builds
 * MainActivity, taps the button and returns the storage picker dialog. One test picks a recent
 * path saved in AppSettings and checks the saved destination, the shown path and the free-space
 * label drawn on the view. The other presses the picker's positive button, which starts
 * FileBrowserActivity for a result, and feeds a chosen folder back to check the saved destination
 * and the list of recent custom paths.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import com.mitenex.photobank.components.FolderTextView;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobank.util.FileUtils;
import com.mitenex.photobanklite.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** Job 2: the destination is chosen in the storage picker or, through Custom path, in the browser. */
@RunWith(RobolectricTestRunner.class)
public class DestinationTest {

	/**
	 * Each test gets fresh folders to offer as destinations.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Set by openPicker and read by the tests after the choice.
	 */
	private MainActivity main;

	@Before
	public void setUp() {
		// The app's singletons are cleared so that the custom paths saved by one test do not reach
		// the next.
		Host.reset();
	}

	/** Starts the main screen and taps the destination's browse button. */
	private AlertDialog openPicker() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One second of host time lets the settings load before the browse button is tapped.
		Host.run(1);
		main.findViewById(R.id.dest_folder_browse).performClick();
		// Idling lets the click's posted work show the picker before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void pickedDestinationIsSavedAndShownWithFreeSpace() throws Exception {
		String recent = tmp.newFolder("backup").getPath();
		// The only saved recent path becomes item 0 of the picker.
		AppSettings.getInstance().setCustomPaths(new String[] { recent });

		shadowOf(openPicker()).clickOnItem(0);
		// The choice is saved and the screen updated by work that Host.run lets finish.
		Host.run(1);

		assertEquals(recent, AppSettings.getInstance().getDestinationFolder());
		FolderTextView dest = (FolderTextView) main.findViewById(R.id.dest_folder);
		assertEquals(recent, dest.getText().toString());
		// With a destination set, the control button offers the ctrl_btn_connect text.
		assertTrue(Host.screenText(main).contains(main.getString(R.string.ctrl_btn_connect)));
		// A tolerance of 1e9 bytes allows the free space on disk to change between the two reads.
		assertEquals(new File(recent).getUsableSpace(), dest.getStorageStats().availBytes, 1e9);
		// A laid-out size of 600 x 60 lets the view draw, and the last text it draws is the
		// free-space label.
		dest.layout(0, 0, 600, 60);
		Canvas canvas = new Canvas(Bitmap.createBitmap(600, 60, Bitmap.Config.ARGB_8888));
		dest.draw(canvas);
		String drawn = shadowOf(canvas).getDrawnTextEvent(shadowOf(canvas).getTextHistoryCount() - 1).text;
		assertEquals(FileUtils.formatByteCount(dest.getStorageStats().availBytes, true) + " free", drawn);
	}

	@Test
	public void customPathFromBrowserIsSavedAndKeptAmongThreeRecent() throws Exception {
		String a = tmp.newFolder("a").getPath();
		String b = tmp.newFolder("b").getPath();
		String c = tmp.newFolder("c").getPath();
		// Three saved paths fill the recent list, so the next choice must push one out.
		AppSettings.getInstance().setCustomPaths(new String[] { a, b, c });
		AlertDialog picker = openPicker();
		assertEquals(3, picker.getListView().getCount());

		// The positive button is Custom path, which starts the folder browser for a result instead
		// of choosing a row.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		IntentForResult browse = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(FileBrowserActivity.class.getName(), browse.intent.getComponent().getClassName());
		String chosen = tmp.newFolder("d").getPath();
		// The browser's result carries the folder under the selectedDir extra, as the browser
		// tests also check.
		shadowOf(main).receiveResult(browse.intent, Activity.RESULT_OK,
				new Intent().putExtra("com.mitenex.photobank.selectedDir", chosen));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(chosen, AppSettings.getInstance().getDestinationFolder());
		// The oldest path a is dropped and the new choice is appended, so the list stays at three.
		assertArrayEquals(new String[] { b, c, chosen }, AppSettings.getInstance().getCustomPaths());
	}
}
