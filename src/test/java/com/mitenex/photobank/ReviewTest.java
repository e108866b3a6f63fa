/*
 * Tests the review screen for backed-up files. photo writes small real JPEGs with chosen
 * modification times into a canon card folder, backup runs a scan and a backup through the main
 * screen, and review or reload plays the host until the ReviewActivity has loaded its list. The
 * tests compare thumbnails and loaded items per vendor, follow the notification of the latest
 * backup, check each sort order, show the no-media page, and check that a thumbnail comes from the
 * disk cache once the backup no longer decodes.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.mitenex.photobank.components.ThumbnailView;
import com.mitenex.photobank.imaging.MediaFileInfo;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Job 7: the review of backed-up files, and the rules its pages rest on. */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest {

	/**
	 * Fresh folders per test hold the card and the backups.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * src is the scanned card and dest the backup destination, saved by setUp.
	 */
	private File src, dest;

	@Before
	public void setUp() throws IOException {
		// Clearing the app's singletons first gives each test an empty backup log.
		Host.reset();
		src = tmp.newFolder("card");
		dest = tmp.newFolder("dest");
		AppSettings settings = AppSettings.getInstance();
		settings.setDestinationFolder(dest.getPath());
		settings.setCustomMediaSource(true, src.getPath());
	}

	/** Writes a small real JPEG of a canon card folder, modified at the given second. */
	private void photo(String name, long second) throws IOException {
		// Every photo goes to dcim/100canon, so all of them belong to the canon vendor.
		File file = new File(src, "dcim/100canon/" + name);
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file)) {
			// A 40 x 30 bitmap saved at quality 90 gives a real JPEG, whose width the cache test
			// checks.
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// setLastModified takes milliseconds, so second 1000 becomes 1000000 ms; the dates set the
		// order of the date sorts.
		file.setLastModified(second * 1000);
	}

	/** Scans the source and presses Start on the main screen, as a user would. */
	private MainActivity backup() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Five seconds let the scan find the files before Start is pressed.
		Host.run(5);
		main.get().findViewById(R.id.ctrl_button).performClick();
		Host.run(5);
		// The main screen is paused and stopped, so a second backup builds a new one.
		main.pause().stop();
		return main.get();
	}

	/** Opens the review screen with the intent and plays the host until its list is loaded. */
	private static ActivityController<ReviewActivity> review(Intent intent) {
		ActivityController<ReviewActivity> review = Robolectric.buildActivity(ReviewActivity.class, intent).setup();
		// The wait ends once items is set or the no-media page shows, and stops after forty rounds
		// in any case.
		Host.until(() -> review.get().items != null
				|| review.get().findViewById(R.id.no_media).getVisibility() == View.VISIBLE);
		Host.run(1);
		return review;
	}

	/** Does the action on the review screen and plays the host until it has loaded a new list. */
	private static void reload(ReviewActivity review, Runnable action) {
		// The old list is kept to compare by identity, so the wait below ends only once a new list
		// object is loaded.
		List<?> before = review.items;
		action.run();
		Host.until(() -> review.items != before);
		Host.run(1);
	}

	/** The thumbnails bound to a file on the shown pages. */
	private static List<ThumbnailView> thumbnails(View view, List<ThumbnailView> found) {
		// Only thumbnails tagged with a MediaFileInfo count, and the search goes down into nested
		// groups.
		if (view instanceof ThumbnailView && view.getTag() instanceof MediaFileInfo) {
			found.add((ThumbnailView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				thumbnails(((ViewGroup) view).getChildAt(i), found);
			}
		}
		return found;
	}

	private static List<ThumbnailView> thumbnails(ReviewActivity review) {
		return thumbnails(review.findViewById(R.id.content), new ArrayList<ThumbnailView>());
	}

	private static List<String> names(List<?> paths) {
		List<String> names = new ArrayList<String>();
		for (Object path : paths) {
			// Each path is reduced to its file name, so orders can be compared by name.
			names.add(new File((String) path).getName());
		}
		return names;
	}

	@Test
	public void reviewShowsEachVendorsFilesAsThumbnailsThatOpenInAViewer() throws IOException {
		photo("img_0001.jpg", 1000);
		photo("img_0002.jpg", 2000);
		File video = new File(src, "dcim/camera/vid_0001.mp4");
		video.getParentFile().mkdirs();
		// The video is an empty file in a camera card folder, so it forms a second vendor.
		new FileOutputStream(video).close();
		MainActivity main = backup();
		main.findViewById(R.id.button_review).performClick();
		ReviewActivity review = review(shadowOf(main).getNextStartedActivity()).get();

		Map<String, List<String>> shown = new TreeMap<String, List<String>>();
		Intent tapped = null;
		for (int i = 0; i < review.vendorSpinner.getCount(); i++) {
			int position = i;
			// A reload is only needed when the spinner is not on the vendor already, since the
			// first vendor is selected when the screen opens.
			if (review.vendorSpinner.getSelectedItemPosition() != i) {
				reload(review, () -> review.vendorSpinner.setSelection(position));
			}
			List<String> paths = new ArrayList<String>();
			for (ThumbnailView view : thumbnails(review)) {
				MediaFileInfo info = (MediaFileInfo) view.getTag();
				assertEquals(new File(info.path).getName(), info.name);
				paths.add(info.path);
			}
			Collections.sort(paths);
			// Column 1 of the vendor cursor holds the vendor's name.
			String vendor = ((Cursor) review.vendorSpinner.getItemAtPosition(i)).getString(1);
			shown.put(vendor, paths);
			if (vendor.equals("canon")) {
				// Tapping the first canon thumbnail starts an activity, and its intent is kept for
				// the checks below.
				thumbnails(review).get(0).performClick();
				tapped = shadowOf(review).getNextStartedActivity();
			}
		}
		Map<String, List<String>> backedUp = new TreeMap<String, List<String>>();
		backedUp.put("camera", Arrays.asList(new File(dest, "camera/camera/vid_0001.mp4").getPath()));
		backedUp.put("canon", Arrays.asList(new File(dest, "canon/100canon/img_0001.jpg").getPath(),
				new File(dest, "canon/100canon/img_0002.jpg").getPath()));
		// Each vendor shows exactly the destination paths of its own backups.
		assertEquals(backedUp, shown);
		// a tap on a photo asks a viewer to show it
		assertEquals(Intent.ACTION_VIEW, tapped.getAction());
		assertEquals("image/jpeg", tapped.getType());
		assertTrue(backedUp.get("canon").contains(tapped.getData().getPath()));
		// with no app to view it, the tap says so
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		thumbnails(review).get(0).performClick();
		assertEquals(review.getString(R.string.no_mime), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationOpensRecentFilesAndAllShowsEveryBackup() throws IOException {
		// The first backup copies two photos and the second only img_0003, so the latest backup
		// holds one file.
		photo("img_0001.jpg", 1000);
		photo("img_0002.jpg", 2000);
		backup();
		photo("img_0003.jpg", 3000);
		backup();
		Context context = RuntimeEnvironment.getApplication();
		List<Notification> shown = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// Both backups leave a single notification.
		assertEquals(1, shown.size());
		ReviewActivity review = review(shadowOf(shown.get(0).contentIntent).getSavedIntent()).get();
		// The notification opens the review with the limit at position 1, which shows only
		// img_0003, the file of the latest backup.
		assertEquals(1, review.limitSpinner.getSelectedItemPosition());
		assertEquals(Arrays.asList("img_0003.jpg"), names(review.items));
		// Limit position 0 shows every backed-up file.
		reload(review, () -> review.limitSpinner.setSelection(0));
		assertEquals(Arrays.asList("img_0001.jpg", "img_0002.jpg", "img_0003.jpg"), names(review.items));
		assertEquals(3, thumbnails(review).size());
		// the recent file's backup removed by hand: the notification opens an empty page
		assertTrue(new File(dest, "canon/100canon/img_0003.jpg").delete());
		// With that file's backup deleted, the same intent loads no items.
		assertEquals(0, review(shadowOf(shown.get(0).contentIntent).getSavedIntent()).get().items.size());
	}

	@Test
	public void eachSortOrderReordersTheFiles() throws IOException {
		// The times 2000, 3000 and 1000 make the date order differ from the name order.
		photo("img_0001.jpg", 2000);
		photo("img_0002.jpg", 3000);
		photo("img_0003.jpg", 1000);
		backup();
		ActivityController<ReviewActivity> review = review(new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class));
		int[] orders = { R.id.sort_by_date_asc, R.id.sort_by_date_desc, R.id.sort_by_filename_asc, R.id.sort_by_filename_desc };
		// Date order ascending gives 0003, 0001, 0002, and the name orders follow the numbers.
		String[] expected = { "[img_0003.jpg, img_0001.jpg, img_0002.jpg]", "[img_0002.jpg, img_0001.jpg, img_0003.jpg]",
				"[img_0001.jpg, img_0002.jpg, img_0003.jpg]", "[img_0003.jpg, img_0002.jpg, img_0001.jpg]" };
		for (int i = 0; i < orders.length; i++) {
			// Each sort item finishes the review and starts it again, so the next screen is built
			// from the started intent.
			shadowOf(review.get()).clickMenuItem(orders[i]);
			assertTrue(review.get().isFinishing());
			review.pause().stop().destroy();
			review = review(shadowOf(review.get()).getNextStartedActivity());
			assertEquals(expected[i], names(review.get().items).toString());
		}
	}

	@Test
	public void reviewWithoutBackupFilesShowsTheNoMediaPage() throws IOException {
		photo("img_0001.jpg", 1000);
		backup();
		// The backup file is deleted, while its log row stays.
		assertTrue(new File(dest, "canon/100canon/img_0001.jpg").delete());
		ReviewActivity review = review(new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class)).get();
		assertEquals(View.VISIBLE, review.findViewById(R.id.no_media).getVisibility());
		// The no-media page replaces the content.
		assertEquals(View.GONE, review.findViewById(R.id.content).getVisibility());
	}

	/** The width of the first thumbnail's image, once it is the 40 x 30 photo or after ten seconds. */
	private static int thumbnailWidth(ReviewActivity review) {
		int width = 0;
		// Each round plays one second with Host.run, and the loop stops once the image is 40 wide.
		for (int i = 0; i < 40 && width != 40; i++) {
			Host.run(1);
			width = thumbnails(review).get(0).getDrawable().getIntrinsicWidth();
		}
		return width;
	}

	@Test
	public void secondLoadServesTheThumbnailFromTheDiskCache() throws IOException {
		photo("img_0001.jpg", 1000);
		backup();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReviewActivity.class);
		ActivityController<ReviewActivity> review = review(intent);
		// The first load decodes the real backup at its full 40 px width.
		assertEquals(40, thumbnailWidth(review.get()));
		review.pause().stop().destroy();
		// One more second after destroy lets the cache write end.
		Host.run(1);
		// the backup no longer decodes: only the disk cache can give the photo again
		try (OutputStream out = new FileOutputStream(new File(dest, "canon/100canon/img_0001.jpg"))) {
			// Three bytes are not a JPEG, so a width of 40 can only come from the disk cache.
			out.write(new byte[] { 1, 2, 3 });
		}
		assertEquals(40, thumbnailWidth(review(intent).get()));
	}

}
