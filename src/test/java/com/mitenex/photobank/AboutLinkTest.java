/*
 * Drives the main screen under Robolectric. The About menu item must show a dialog with the
 * version text. The first clickable span of the lock_info text and the myAdView image must each
 * start a view intent for the pro_link string. With activity checking on, the ad image must show
 * the gp_not_installed toast and start nothing.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.mitenex.photobanklite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 11 and 12: the About dialog, and the Full Version link and ad image to the store page. */
@RunWith(RobolectricTestRunner.class)
public class AboutLinkTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(1);
	}

	@Test
	public void aboutShowsVersion() {
		shadowOf(main).clickMenuItem(R.id.about);
		// Pending main-looper work is run before the latest dialog is read.
		shadowOf(Looper.getMainLooper()).idle();

		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("version: 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void fullVersionLinkAndAdImageOpenStorePage() {
		TextView link = (TextView) main.findViewById(R.id.lock_info);
		Spanned text = (Spanned) link.getText();
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);
		main.findViewById(R.id.myAdView).performClick();

		// The span click and the image click each start one activity, so two intents are taken in
		// that order and both must match.
		for (int i = 0; i < 2; i++) {
			Intent store = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(main.getString(R.string.pro_link), store.getDataString());
		}
	}

	@Test
	public void withNoStoreAppTheAdImageShowsToast() {
		// With activity checking on, Robolectric throws ActivityNotFoundException for an intent
		// that no registered activity handles, which stands for a device with no store app.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		main.findViewById(R.id.myAdView).performClick();

		assertEquals(main.getString(R.string.gp_not_installed), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
