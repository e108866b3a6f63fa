/*
 * Runs backups end to end under Robolectric on two temporary folders. start writes 5000-byte media
 * files under the source, saves the source and destination in AppSettings and opens the main
 * screen, and a click on ctrl_button then starts the backup. The checks read the destination
 * files, the incremental log rows counted by status, the app log text, the screen text and the tap
 * intent of the posted notification.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.logging.AppLog;
import com.mitenex.photobank.services.BackupFilesService;
import com.mitenex.photobank.settings.AppSettings;
import com.mitenex.photobanklite.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

/** Back up (job 5), stop (job 6), the lite limit, and the copy rules the backup rests on. */
@RunWith(RobolectricTestRunner.class)
public class BackupTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File src, dest;
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws IOException {
		Host.reset();
		src = tmp.newFolder("src");
		dest = tmp.newFolder("dest");
	}

	@After
	public void tearDown() {
		controller.pause();
	}

	/**
	 * Writes size copies of the fill byte, creating parent folders first, and returns the bytes so
	 * callers can compare file contents later.
	 */
	private static byte[] write(File file, int size, int fill) throws IOException {
		byte[] bytes = new byte[size];
		Arrays.fill(bytes, (byte) fill);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), bytes);
		return bytes;
	}

	/** Saves the destination and the source of media files, starts the main screen and scans. */
	private MainActivity start(String... media) throws IOException {
		for (String path : media) {
			// Each file is 5000 bytes filled with its path length, so dcim/100canon/img_0001.jpg
			// (26 characters) holds byte 26. Three such files make the 15000 bytes shown as 15.0
			// kB.
			write(new File(src, path), 5000, path.length());
		}
		AppSettings.getInstance().setDestinationFolder(dest.getPath());
		AppSettings.getInstance().setCustomMediaSource(true, src.getPath());
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		Host.run(5);
		return controller.get();
	}

	/**
	 * Counts the incremental log rows whose status is any of the given values, closing the cursor
	 * before returning.
	 */
	private static int count(String... statuses) {
		Cursor rows = IncrementalLogDao.getInstance().queryByStatus(statuses);
		int n = rows.getCount();
		rows.close();
		return n;
	}

	private static Intent tapTarget() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Every backup state is posted under the backup notifier's one id and replaces the
		// previous state, so the first entry is the latest state.
		Notification last = shadowOf(manager).getAllNotifications().get(0);
		return shadowOf(last.contentIntent).getSavedIntent();
	}

	@Test
	public void startCopiesEveryNewFileAndMarksItDone() throws IOException {
		MainActivity activity = start("dcim/100canon/img_0001.jpg", "dcim/100canon/img_0002.jpg",
				"dcim/camera/vid_0001.mp4");
		assertTrue(Host.screenText(activity).contains("Found 3 files (15.0 kB)"));

		activity.findViewById(R.id.ctrl_button).performClick();
		Host.run(5);

		// The lowercase dcim still counts as DCIM because the scan compares ignoring case.
		// 100canon gives vendor canon and camera is its own vendor, which is why the copies land
		// under canon/100canon and camera/camera.
		assertArrayEquals(Files.readAllBytes(new File(src, "dcim/100canon/img_0002.jpg").toPath()),
				Files.readAllBytes(new File(dest, "canon/100canon/img_0002.jpg").toPath()));
		assertTrue(new File(dest, "canon/100canon/img_0001.jpg").isFile());
		assertTrue(new File(dest, "camera/camera/vid_0001.mp4").isFile());
		assertEquals(3, count("2"));
		assertTrue(Host.screenText(activity).contains("Backup completed\n"));
		assertTrue(AppLog.getInstance().getText().toString().contains("Backup completed: 3 files (15.0 kB)"));

		Intent review = tapTarget();
		assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
		assertTrue(review.getBooleanExtra("recent", false));
		// The completed notification carries the run's vendor, which must equal column 4 of the
		// last done row.
		Cursor done = IncrementalLogDao.getInstance().queryByStatus("2");
		done.moveToLast();
		assertEquals(done.getLong(4), review.getLongExtra("vendorId", -1));
		done.close();

		// A fresh scan now finds each file's path-and-size hash among the done rows, so nothing
		// counts as new.
		activity.startEnqueueScan();
		Host.run(1);
		assertTrue(Host.screenText(activity).contains("All files are already backed up"));
	}

	@Test
	public void stopEndsTheRunAsStoppedAndRescans() throws Exception {
		MainActivity activity = start("dcim/100canon/img_0001.jpg", "dcim/100canon/img_0002.jpg",
				"dcim/100canon/img_0003.jpg");
		activity.findViewById(R.id.ctrl_button).performClick(); // Start
		activity.findViewById(R.id.ctrl_button).performClick(); // Stop
		assertTrue(Host.screenText(activity).contains("Stopping the backup..."));
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// The two clicks queue two service intents, the run and then the stop request, and only
		// the stop request carries interrupt T.
		final Intent run = app.getNextStartedService();
		Intent stop = app.getNextStartedService();
		assertEquals("T", stop.getStringExtra("interrupt"));

		// The run goes on its own thread, as in the queued service; holding the broadcast lock
		// parks it at its first progress broadcast, where the stop request then arrives.
		final BackupFilesService service = Robolectric.buildIntentService(BackupFilesService.class, run)
				.create().get();
		Thread worker = new Thread(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent",
				ClassParameter.from(Intent.class, run)));
		synchronized (ReflectionHelpers.getField(LocalBroadcastManager.getInstance(activity), "mReceivers")) {
			worker.start();
			// Polls until the worker's stack shows it blocked in sendBroadcast. The isAlive check
			// ends the loop if the run finishes without reaching that call.
			while (worker.isAlive() && !Arrays.toString(worker.getStackTrace()).contains("sendBroadcast")) {
				Thread.sleep(5);
			}
			service.onStartCommand(stop, 0, 2);
		}
		worker.join();
		Host.run(2);

		// One file is copied before the stop takes effect, leaving 2 of the 3 files. The rescan
		// shows those as 2 × 5000 bytes = 10.0 kB.
		assertEquals(1, count("2"));
		assertTrue(AppLog.getInstance().getText().toString().contains("Backup stopped by the user, 2 files left"));
		assertTrue(tapTarget().getBooleanExtra("senderNotif", false));
		assertTrue(Host.screenText(activity).contains("Found 2 files (10.0 kB)"));
	}

	@Test
	public void twoVendorsBesideCameraShowTheLimitInsteadOfABackup() throws IOException {
		MainActivity activity = start("dcim/100canon/img_0001.jpg", "dcim/100nikon/dsc_0001.jpg",
				"dcim/camera/vid_0001.mp4");
		activity.findViewById(R.id.ctrl_button).performClick();
		Host.run(1);

		// Canon and nikon are two vendors besides camera, which reaches the lite limit. The dialog
		// cannot be cancelled, and the empty destination shows that nothing was copied.
		DialogFragment limit = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag("LimitationReachedFragment");
		assertNotNull(limit);
		assertFalse(limit.isCancelable());
		assertEquals(0, dest.list().length);

		((AlertDialog) limit.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(1);
		// The positive button opens the full version's store page as a view intent for the
		// pro_link uri.
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals(Uri.parse(activity.getString(R.string.pro_link)), store.getData());
	}

	@Test
	public void clashesGetASuffixEqualSizesAreSkippedAndGoneFilesIgnored() throws IOException {
		MainActivity activity = start("dcim/100canon/img_0001.jpg", "dcim/100canon/img_0002.jpg",
				"dcim/camera/vid_0001.mp4");
		// A 10-byte file already sits at img_0001's destination path. Because its size differs,
		// the backup writes img_0001_0.jpg and leaves this file unchanged.
		File clash = new File(dest, "canon/100canon/img_0001.jpg");
		byte[] other = write(clash, 10, 1);
		// This file has the source's 5000 bytes but other contents. Equal size counts as already
		// backed up, so it is kept and no suffixed copy appears.
		File same = new File(dest, "canon/100canon/img_0002.jpg");
		byte[] sameSize = write(same, 5000, 2);
		// The file is deleted after the scan has logged it, so the backup finds it gone and
		// reports it as unreadable.
		assertTrue(new File(src, "dcim/camera/vid_0001.mp4").delete());

		activity.findViewById(R.id.ctrl_button).performClick();
		Host.run(5);

		assertArrayEquals(other, Files.readAllBytes(clash.toPath()));
		assertEquals(5000, new File(dest, "canon/100canon/img_0001_0.jpg").length());
		assertArrayEquals(sameSize, Files.readAllBytes(same.toPath()));
		assertFalse(new File(dest, "canon/100canon/img_0002_0.jpg").exists());
		// Both canon files end with status 2, the skipped one included, and the gone file ends
		// with status 3.
		assertEquals(2, count("2"));
		assertEquals(1, count("3"));
		assertTrue(Host.screenText(activity).contains("Backup completed, but some files could not be read"));
		assertTrue(AppLog.getInstance().getText().toString().contains("could not be read: vid_0001.mp4"));
	}
}
