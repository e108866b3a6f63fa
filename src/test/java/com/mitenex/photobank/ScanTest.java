/*
 * Checks the media scan: each scan initialises the incremental log, runs the scan service's
 * handler on the test thread and idles the main looper so the receiver registered in setUp stores
 * the broadcast. The broadcast's counts, the vendor rows in the log and the main screen text are
 * then compared with the files that were written.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.mitenex.photobank.database.IncrementalLogDao;
import com.mitenex.photobank.services.EnqueueFilesService;
import com.mitenex.photobank.settings.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** Job 4: the media source is scanned into the log and the main screen shows what was found. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();
	private AppSettings settings;
	private IncrementalLogDao dao;
	private File source;
	/**
	 * Last intent the receiver got; scan sets it to null first, so it stays null when a scan
	 * broadcasts nothing.
	 */
	private Intent broadcast;

	@Before
	public void setUp() throws IOException {
		Host.reset();
		settings = AppSettings.getInstance();
		dao = IncrementalLogDao.getInstance();
		source = tmp.newFolder("card");
		// Listens for the scan service's broadcast action and only records the intent; delivery
		// happens when the main looper is idled.
		LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				broadcast = intent;
			}
		}, new IntentFilter("com.mitenex.photobank.services.EnqueueFilesService.BROADCAST"));
	}

	private File file(String path, int size) throws IOException {
		File file = new File(source, path);
		// Parents are made first so nested paths such as dcim/100canon/img_0001.jpg can be
		// written; the file gets size bytes, and only its length matters to the scan counts.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[size]);
		return file;
	}

	/** Runs the scan service on the source (or none) and returns its broadcast, null if none. */
	private Intent scan(String mediaSource) {
		dao.init(context.getApplicationContext());
		broadcast = null;
		Intent intent = new Intent(context, EnqueueFilesService.class).putExtra("mediaSource", mediaSource);
		// handleIntent runs the service's work synchronously, so the log is filled once this
		// returns.
		Robolectric.buildIntentService(EnqueueFilesService.class, intent).create().handleIntent();
		// LocalBroadcastManager delivers through a main looper handler, so without this idle the
		// receiver would not have run yet.
		shadowOf(Looper.getMainLooper()).idle();
		return broadcast;
	}

	private void assertCounts(Intent result, long all, long fresh, long size) {
		assertEquals(all, result.getLongExtra("allFiles", -1));
		assertEquals(fresh, result.getLongExtra("newFiles", -1));
		assertEquals(size, result.getLongExtra("requiredSize", -1));
	}

	/** Saves a destination and the source as custom media source, starts the main screen and gives its texts. */
	private String startMain() throws IOException {
		settings.setDestinationFolder(tmp.newFolder("dest").getPath());
		settings.setCustomMediaSource(true, source.getPath());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(5);
		return Host.screenText(activity);
	}

	@Test
	public void mainScreenShowsFoundFilesOfSavedSource() throws IOException {
		file("dcim/100canon/img_0001.jpg", 1000);
		file("dcim/100canon/img_0002.jpg", 2000);
		file("dcim/camera/vid_0001.mp4", 3000);
		file("notes.txt", 500);
		String screen = startMain();
		// notes.txt is left out of the count; the three media files make 1000 + 2000 + 3000 = 6000
		// bytes, shown as 6.0 kB.
		assertTrue(screen, screen.contains("Found 3 files (6.0 kB)\nStart backup"));
	}

	@Test
	public void emptySourceShowsNoMedia() throws IOException {
		String screen = startMain();
		assertTrue(screen, screen.contains("No photos or videos found on the media source"));
	}

	@Test
	public void vendorsAreNamedByDcimFolderOrSource() throws IOException {
		file("dcim/100canon/img_0001.jpg", 10);
		file("dcim/camera/img_0002.jpg", 10);
		file("misc/img_0003.jpg", 10);

		// Three files of 10 bytes, all new on a first scan: 3, 3 and 30.
		assertCounts(scan(source.getPath()), 3, 3, 30);
		assertFalse(EnqueueFilesService.isRunning());

		Set<String> vendors = new HashSet<String>();
		Cursor cursor = dao.queryVendors();
		while (cursor.moveToNext()) {
			vendors.add(cursor.getString(1));
		}
		cursor.close();
		// A file under dcim/100canon gives canon and one under dcim/camera gives camera, while
		// misc/img_0003.jpg, outside a dcim folder, takes the source folder's name card.
		assertEquals(new HashSet<String>(Arrays.asList("canon", "camera", "card")), vendors);
		assertEquals(2, dao.nonCameraVendorCount);
	}

	@Test
	public void doneFilesCountAgainOnlyWhenConsistencyCheckFindsBackupGone() throws IOException {
		file("dcim/100canon/img_0001.jpg", 100);
		file("dcim/100canon/img_0002.jpg", 200);
		scan(source.getPath());
		File backup = tmp.newFile("img_0001.jpg");
		// Marks img_0001 with status 2 and a destination that exists, the state this test treats
		// as already backed up.
		dao.helper.getWritableDatabase().execSQL("UPDATE incremental_log SET status = 2, dest_path = ? "
				+ "WHERE source_path = 'dcim/100canon/img_0001.jpg'", new Object[] { backup.getPath() });

		assertCounts(scan(source.getPath()), 2, 1, 200);

		backup.delete();
		// Deleting the backup alone changes nothing: the done row is still not counted as new.
		assertCounts(scan(source.getPath()), 2, 1, 200);

		settings.setConsistencyCheck(true);
		// With the check on, the missing backup is found, so img_0001 counts again: 2 new files
		// and 100 + 200 = 300 bytes; the scan then switches the check off.
		assertCounts(scan(source.getPath()), 2, 2, 300);
		assertFalse(settings.isConsistencyCheck());
	}

	@Test
	public void noSourceBroadcastsNothing() {
		assertNull(scan(null));
	}
}
