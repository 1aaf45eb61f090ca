/*
 * Opens RingtoneDetailActivity the way Artist would and checks the details it shows. It also
 * checks that a download lands beside an earlier file in MyDownloadActivity's sorted list, and
 * that an unknown key leaves the screen blank with the download button off.
 */
package com.taldavel.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RingtoneDetailActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	// Opens the detail screen the way Artist does, and waits for the ringtone.
	private RingtoneDetailActivity open(String key) {
		// A real Artist is used as the context, so the intent comes from startActivity itself and
		// carries the same extra the app sends.
		Artist artist = Robolectric.buildActivity(Artist.class).setup().get();
		RingtoneDetailActivity.startActivity(artist, key);
		Intent intent = shadowOf(artist).getNextStartedActivity();
		RingtoneDetailActivity activity =
				Robolectric.buildActivity(RingtoneDetailActivity.class, intent).setup().get();
		// The progress bar shows as soon as setup returns, before the detail task has run.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LoadingProg).getVisibility());
		TestServer.runTasks();
		assertEquals(View.GONE, activity.findViewById(R.id.LoadingProg).getVisibility());
		return activity;
	}

	private static String text(RingtoneDetailActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void showsDetailsAndDownloadsBesideEarlierDownloads() throws Exception {
		RingtoneDetailActivity activity = open("nj06");

		assertEquals("Shoot the Moon", text(activity, R.id.Title));
		String info = text(activity, R.id.Info);
		// Only the year of the date is checked, because the default DateFormat output depends on
		// the locale.
		for (String part : new String[] {"Artist: Norah Jones", "Author: Jesse Harris",
				"Category: Jazz", "Downloads: 5402", "Size: 40011 bytes", "2012"})
			assertTrue(info, info.contains(part));
		// A rating of 80 out of 100 gives 80 / 100 * 5 = 4 stars.
		assertEquals(4.0f, ((RatingBar) activity.findViewById(R.id.Rating)).getRating(), 0.01f);

		// An empty file is made before the download, so MyDownloadActivity has to list both files.
		new File(MyDownloadActivity.getDownloadDir(), "Earlier.mp3").createNewFile();
		View download = activity.findViewById(R.id.Download);
		assertTrue(download.isEnabled());
		download.performClick();
		// The latest dialog is the one DownloadTask showed when the button was clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		TestServer.runTasks();
		assertFalse(dialog.isShowing());
		// The server's mp3 body has exactly the catalogue's size, 40011 bytes, so the file length
		// shows that the whole body was copied.
		assertEquals(40011, new File(MyDownloadActivity.getDownloadDir(), "Shoot the Moon.mp3").length());

		ListAdapter list = Robolectric.buildActivity(MyDownloadActivity.class).setup().get().getListAdapter();
		assertEquals(2, list.getCount());
		// "Earlier.mp3" sorts before "Shoot the Moon.mp3" because 'E' comes before 'S'.
		assertEquals("Earlier.mp3", list.getItem(0));
		assertEquals("Shoot the Moon.mp3", list.getItem(1));
	}

	@Test
	public void unknownKeyShowsNoRingtoneAndNoDownload() {
		RingtoneDetailActivity activity = open("nosuchkey");

		// No ringtone arrived, so the views keep their empty text and the button stays disabled
		// from onCreate.
		assertEquals("", text(activity, R.id.Title));
		assertEquals("", text(activity, R.id.Info));
		assertFalse(activity.findViewById(R.id.Download).isEnabled());
	}
}
