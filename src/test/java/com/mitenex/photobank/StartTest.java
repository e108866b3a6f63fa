/*
 * Starts the launcher activity with no destination saved and checks its status text, the single
 * clickable Full Version link in lock_info, and the switch from the app's ad image to the banner.
 */
package com.mitenex.photobank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.mitenex.photobanklite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the launcher activity starts, loads the settings and shows its status and link. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		Host.reset();
	}

	@Test
	public void noDestinationShowsSelectStatusAndFullVersionLink() {
		// setup takes the activity through create, start and resume.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Host.run(3);

		String screen = Host.screenText(activity);
		assertTrue(screen, screen.contains(activity.getString(R.string.ctrl_btn_select_dest)));
		Spanned link = (Spanned) ((TextView) activity.findViewById(R.id.lock_info)).getText();
		ClickableSpan[] spans = link.getSpans(0, link.length(), ClickableSpan.class);
		// Exactly one clickable span is expected, covering only the words Full Version.
		assertEquals(1, spans.length);
		assertEquals("Full Version",
				link.subSequence(link.getSpanStart(spans[0]), link.getSpanEnd(spans[0])).toString());

		// The app's ad image shows first, for 8 s, then the ad banner.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.myAdView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
		// After Host.run(3) the image still shows; this further run passes its 8 s, so the image
		// is hidden and the banner shown.
		Host.run(6);
		assertEquals(View.GONE, activity.findViewById(R.id.myAdView).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
	}
}
