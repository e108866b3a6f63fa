/*
 * Tests deleting backups from the main screen's Delete menu, under Robolectric. setUp points the
 * settings at a temporary card folder and destination, and start fills the card and can run a
 * backup. The helpers then walk the flow in the order the app needs it: openDelete opens the
 * vendor dialog, tickAndConfirm ticks a vendor and presses OK, draw hands a gesture to the confirm
 * dialog, and Host.runStartedServices runs the delete service that the accepted gesture started.
 * doneRows and vendors read IncrementalLogDao, so each test can check what the backup log still
 * holds after the files are gone.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.gesture.Gesture;
import android.gesture.GestureOverlayView;
import android.gesture.GesturePoint;
import android.gesture.GestureStroke;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import com.mitenex.photobank.database.BackupStatus;
import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.logging.AppLog;
import com.mitenex.photobank.services.DeleteAllService;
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
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Job 10: deleting the backups of ticked vendors, and the rules that guard and stop it. */
@RunWith(RobolectricTestRunner.class)
public class DeleteTest {

	/**
	 * TemporaryFolder gives each test fresh folders and removes them when the test ends.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * src is the custom media source the app scans, and dest is the backup destination; setUp
	 * saves both.
	 */
	private File src, dest;
	private MainActivity main;

	@Before
	public void setUp() throws IOException {
		// Host.reset must run before AppSettings.getInstance, because it drops the last test's
		// singletons and puts the settings on this test's preferences.
		Host.reset();
		src = tmp.newFolder("card");
		dest = tmp.newFolder("dest");
		// The paths are saved before any activity is built, so the first scan already sees the
		// card and destination.
		AppSettings settings = AppSettings.getInstance();
		settings.setDestinationFolder(dest.getPath());
		settings.setCustomMediaSource(true, src.getPath());
	}

	/** Puts the files in the source and starts the main screen; with backup, presses Start too. */
	private void start(boolean backup, String... files) throws IOException {
		// Each name may include folders such as dcim/100canon, so the parent folders are made
		// first.
		for (String name : files) {
			File file = new File(src, name);
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				// Each file holds 1000 zero bytes, so two files add up to the "2.0 kB" that the
				// first test expects after its rescan.
				out.write(new byte[1000]);
			}
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Five seconds of host time let the settings load and the source scan finish before the
		// test reads the screen.
		Host.run(5);
		if (backup) {
			// ctrl_button is Start; the following Host.run also runs the backup service it
			// started.
			main.findViewById(R.id.ctrl_button).performClick();
			Host.run(5);
		}
	}

	/** Menu Delete: the dialog of the vendors with backups, or null when it does not open. */
	private AlertDialog openDelete() {
		// Without the reset, a toast from an earlier step would end the wait below at once.
		ShadowToast.reset();
		shadowOf(main).clickMenuItem(R.id.delete);
		// The menu answers either with the dialog fragment or with a toast; Host.until gives up
		// after forty rounds if neither appears.
		Host.until(() -> dialog() != null || ShadowToast.getLatestToast() != null);
		// A null result means only the toast came, as when nothing has been backed up.
		return dialog() == null ? null : (AlertDialog) dialog().getDialog();
	}

	private PreDeleteDialog dialog() {
		// The result is null while no fragment with this tag is attached.
		return (PreDeleteDialog) main.getSupportFragmentManager().findFragmentByTag("SelectToDeleteFragment");
	}

	/** Ticks the vendor in the dialog and presses OK. */
	private static void tickAndConfirm(AlertDialog dialog, String vendor) {
		ListView list = dialog.getListView();
		// Rows are matched by label text, and every row whose label equals the vendor is clicked.
		for (int i = 0; i < list.getCount(); i++) {
			if (vendor.equals(list.getItemAtPosition(i).toString())) {
				shadowOf(list).performItemClick(i);
			}
		}
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the posted work of the OK button, which closes this dialog and shows the
		// confirm dialog.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private DeleteConfirmDialog confirmDialog() {
		return (DeleteConfirmDialog) main.getSupportFragmentManager().findFragmentByTag("DeleteAllFiles");
	}

	/** Draws the gesture on the confirm dialog's overlay. */
	private void draw(Gesture gesture) {
		DeleteConfirmDialog confirm = confirmDialog();
		// The gesture reaches the listener directly, with the overlay found by R.id.gestures as
		// its source view.
		confirm.onGesturePerformed((GestureOverlayView) confirm.getDialog().findViewById(R.id.gestures), gesture);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Destination paths of the done rows of the log. */
	private static Set<String> doneRows() {
		Set<String> paths = new HashSet<String>();
		// queryByStatus takes the status as a string, so STATUS_DONE is passed through
		// String.valueOf.
		Cursor rows = IncrementalLogDao.getInstance().queryByStatus(String.valueOf(BackupStatus.STATUS_DONE));
		while (rows.moveToNext()) {
			// Column 6 is read as the destination path, which the tests compare with real file
			// paths.
			paths.add(rows.getString(6));
		}
		rows.close();
		return paths;
	}

	private static Map<String, Long> vendors() {
		Map<String, Long> vendors = new HashMap<String, Long>();
		Cursor rows = IncrementalLogDao.getInstance().queryVendors();
		while (rows.moveToNext()) {
			// Each vendor row maps its name in column 1 to its id in column 0.
			vendors.put(rows.getString(1), rows.getLong(0));
		}
		rows.close();
		return vendors;
	}

	@Test
	public void deleteRemovesTheTickedVendorsBackupsAndRescans() throws IOException {
		// Two canon photos and one camera video give the delete dialog two vendors.
		start(true, "dcim/100canon/img_0001.jpg", "dcim/100canon/img_0002.jpg", "dcim/camera/vid_0001.mp4");
		// The backup places a file under its vendor folder and then its card folder, hence
		// camera/camera.
		String video = new File(dest, "camera/camera/vid_0001.mp4").getPath();
		// The ids are taken before the delete, so canon's id can be shown gone and camera's kept.
		Map<String, Long> before = vendors();
		AlertDialog dialog = openDelete();
		assertEquals(2, dialog.getListView().getCount());
		tickAndConfirm(dialog, "canon");
		assertFalse(dialog.isShowing());
		// A wobble of 4 shifts the check mark's points a little; the dialog must still accept the
		// shape.
		draw(CheckMark.gesture(4f));
		assertNull(confirmDialog());
		// The accepted gesture only starts the service; this call runs its intent to the end.
		Host.runStartedServices();

		assertFalse(new File(dest, "canon").exists());
		assertTrue(new File(video).exists());
		// Only the video's done row survives, so the canon rows went together with their files.
		assertEquals(Collections.singleton(video), doneRows());
		assertFalse(vendors().containsValue(before.get("canon")));
		assertEquals(before.get("camera"), vendors().get("camera"));
		// The rescan makes the deleted canon files new again: two files of 1000 bytes, shown as
		// "2.0 kB".
		assertTrue(AppLog.getInstance().getText().toString().contains(main.getString(R.string.log_entry_delete_completed)));
		// the source was scanned again: the deleted vendor's files are new again
		assertTrue(Host.screenText(main).contains(main.getString(R.string.ctrl_btn_found, 2, "2.0 kB")));
	}

	@Test
	public void deleteRefusesWithoutBackupsTickOrCheckMark() throws IOException {
		// With no backup, the log holds no vendor, so Delete can only answer with a toast.
		start(false, "dcim/100canon/img_0001.jpg");
		assertNull(openDelete());
		assertEquals(main.getString(R.string.delete_no_backup), ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.ctrl_button).performClick();
		Host.run(5);
		AlertDialog dialog = openDelete();
		// OK with no vendor ticked must keep the dialog open and explain why.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(dialog.isShowing());
		assertEquals(main.getString(R.string.pre_delete_not_selected), ShadowToast.getTextOfLatestToast());

		tickAndConfirm(dialog, "canon");
		// Forty points 0.16 rad apart span 6.24 rad, just short of a full turn of radius 80 around
		// (100, 100), a shape far from the check mark.
		ArrayList<GesturePoint> circle = new ArrayList<GesturePoint>();
		for (int i = 0; i < 40; i++) {
			circle.add(new GesturePoint((float) (100 + 80 * Math.cos(i * 0.16)), (float) (100 + 80 * Math.sin(i * 0.16)), i * 10));
		}
		Gesture gesture = new Gesture();
		gesture.addStroke(new GestureStroke(circle));
		draw(gesture);
		// A wrong gesture keeps the confirm dialog open, starts no service and deletes nothing.
		assertTrue(confirmDialog().getDialog().isShowing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		assertTrue(new File(dest, "canon/100canon/img_0001.jpg").exists());
	}

	@Test
	public void stopEndsTheDeleteAndKeepsRowsOfFilesNotDeleted() throws Exception {
		start(true, "dcim/100canon/img_0001.jpg", "dcim/100canon/img_0002.jpg", "dcim/100canon/img_0003.jpg");
		// The receiver collects the status extra of each broadcast the delete service sends, or -1
		// when the extra is missing.
		List<Integer> statuses = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				statuses.add(intent.getIntExtra("status", -1));
			}
		}, new IntentFilter("com.mitenex.photobank.services.DeleteAllService.BROADCAST"));
		tickAndConfirm(openDelete(), "canon");
		draw(CheckMark.gesture(4f));
		Application app = RuntimeEnvironment.getApplication();
		Intent delete = shadowOf(app).getNextStartedService();
		// The service is only created here, so its intent can be handled on a thread of the test's
		// own.
		DeleteAllService service = Robolectric.buildIntentService(DeleteAllService.class, delete).create().get();
		// onHandleIntent is protected, so it is called through reflection on a second thread,
		// which leaves this thread free to press Stop.
		Thread run = new Thread(() -> ReflectionHelpers.callInstanceMethod(IntentService.class, service,
				"onHandleIntent", ReflectionHelpers.ClassParameter.from(Intent.class, delete)));
		// The run waits for the log's database, which this thread holds, until Stop is pressed
		synchronized (IncrementalLogDao.getInstance().helper) {
			run.start();
			// The stack is polled until the run is blocked in getReadableDatabase; the loop also
			// ends if the run finishes first.
			while (run.isAlive() && !Arrays.toString(run.getStackTrace()).contains("getReadableDatabase")) {
				Thread.sleep(5);
			}
			// The Stop listener is called with a null view and starts a service intent of its own.
			new StopCleanupClickListener(main).onClick(null);
			// The stop intent goes through onStartCommand with start id 2 while the first run is
			// still blocked.
			Robolectric.buildService(DeleteAllService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 2);
		}
		// Leaving the synchronized block frees the database, so the run can go on; join waits for
		// it to end.
		run.join();
		shadowOf(Looper.getMainLooper()).idle();

		// The test expects status 3 on the last broadcast the service sent.
		assertEquals(3, (int) statuses.get(statuses.size() - 1));
		Set<String> left = new HashSet<String>();
		for (int i = 1; i <= 3; i++) {
			File file = new File(dest, "canon/100canon/img_000" + i + ".jpg");
			if (file.exists()) {
				left.add(file.getPath());
			}
		}
		// Exactly two of the three backups remain, so the delete stopped after removing one file.
		assertEquals(2, left.size());
		// The log keeps done rows only for the files still on disk.
		assertEquals(left, doneRows());
	}
}
