/*
 * Drives the Artist screen under Robolectric against TestServer's local ringtone server. The app's
 * queued AsyncTasks are run by hand, so a test can look at the screen both before and after
 * loading. The expected titles, keys and counts come from the catalogue the server reads. The
 * tests cover the partly and fully loaded first page and the image cache on a second launch. They
 * also cover paging limits, row taps, the menu, the download dialog, a query passed in by intent,
 * and a failed query.
 */
package com.taldavel.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldavel.ring.task.Ringtone;
import com.taldavel.ring.task.WoraraHelper;
import com.taldavel.ring.utils.FileCacheMan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ArtistTest {

	@Before
	public void setUp() throws Exception {
		// Every start installs a new paused executor, so tasks left over from an earlier test
		// never run in this one.
		TestServer.start();
	}

	// Launches Artist and waits until its page and thumbnails are loaded.
	private Artist launch(Intent intent) {
		// setup runs create, start and resume, which queues the query. runTasks then drains the
		// query and the thumbnail loads it leads to.
		Artist activity = Robolectric.buildActivity(Artist.class, intent).setup().get();
		TestServer.runTasks();
		return activity;
	}

	private static Ringtone item(Artist activity, int pos) {
		// The adapter's items are the Ringtone objects the query delivered, so their fields and
		// mBmp can be read back directly.
		return (Ringtone) activity.getListAdapter().getItem(pos);
	}

	@Test
	public void launchShowsFirstPageWithStarsAndThumbnailsThenTakesThemFromCache() {
		// Built without launch, so the screen can be checked before any task has run.
		Artist activity = Robolectric.buildActivity(Artist.class).setup().get();
		ListView list = activity.getListView();
		View panel = activity.findViewById(R.id.BtnPanel);

		// The query is done, the thumbnails are not: rows show the placeholder, paging is hidden.
		TestServer.step();
		// A single step has run the query only, giving a full page of ten rows before any
		// thumbnail is fetched.
		assertEquals(10, activity.getListAdapter().getCount());
		View row = list.getChildAt(0);
		ImageView thumbnail = (ImageView) row.findViewById(R.id.Thumbnail);
		assertEquals(R.drawable.default_thumbnail, shadowOf(thumbnail.getDrawable()).getCreatedFromResId());
		assertEquals(View.GONE, panel.getVisibility());

		TestServer.runTasks();
		assertEquals("Norah Jones Ringtone",
				((TextView) activity.findViewById(R.id.ViewTitle)).getText().toString());
		assertEquals("Don't Know Why", ((TextView) row.findViewById(R.id.Title)).getText().toString());
		assertEquals("Norah Jones", ((TextView) row.findViewById(R.id.Artist)).getText().toString());
		// The row's drawable holds the same Bitmap object that was stored on the ringtone.
		assertEquals(item(activity, 0).mBmp, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
		// A rating of 70 gives three and a half stars.
		assertEquals(3.5f, ((RatingBar) list.getChildAt(3).findViewById(R.id.Rating)).getRating(), 0.01f);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.LoadingProg).getVisibility());

		// The second load takes the first thumbnail from the image cache, not from the server.
		String url = WoraraHelper.getThumbnailURL(item(activity, 0).mThumbnail);
		FileCacheMan.putImageCache(url, Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888));
		Artist second = launch(null);
		// The cached picture is 3×3 and the server's pictures are 32×32, so the width shows where
		// each came from: 3 for the first row, taken from the cache, and 32 for the second,
		// fetched from the server.
		assertEquals(3, item(second, 0).mBmp.getWidth());
		assertEquals(32, item(second, 1).mBmp.getWidth());
	}

	@Test
	public void pagingFollowsTheAdaptersRules() {
		Artist activity = launch(null);
		View next = activity.findViewById(R.id.NextPage);
		View prev = activity.findViewById(R.id.PrePage);

		// Page 0 has no previous page: nothing is queried.
		prev.performClick();
		// No tasks were run, so a count still at 10 shows that nothing replaced the page.
		assertEquals(10, activity.getListAdapter().getCount());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.BtnPanel).getVisibility());

		// The second click comes during the load and is ignored, so page 1 is shown, not page 2.
		next.performClick();
		next.performClick();
		TestServer.runTasks();
		// The catalogue's default query holds 13 ringtones, 10 on page 0 and these 3 on page 1.
		assertEquals(3, activity.getListAdapter().getCount());
		assertEquals("Chasing Pirates", item(activity, 0).mTitle);

		// A partial page has no next page.
		next.performClick();
		assertEquals(3, activity.getListAdapter().getCount());

		prev.performClick();
		TestServer.runTasks();
		assertEquals(10, activity.getListAdapter().getCount());
		assertEquals("Don't Know Why", item(activity, 0).mTitle);
	}

	@Test
	public void tappingARowOpensItsDetails() {
		Artist activity = launch(null);
		ListView list = activity.getListView();
		// Row 2 is the third ringtone, whose key in the catalogue is nj03.
		shadowOf(list).performItemClick(2);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(RingtoneDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The key arrives under the "key" extra that RingtoneDetailActivity.startActivity sets.
		assertEquals("nj03", intent.getStringExtra("key"));
	}

	@Test
	public void menuOpensStoreDownloadsAndSharesTheApp() {
		Artist activity = launch(null);
		ShadowActivity shadow = shadowOf(activity);

		// clickMenuItem returns true only when the screen handled the item.
		assertTrue(shadow.clickMenuItem(R.id.menu_home));
		assertEquals("market://search?q=pub:\"Acme Apps\"",
				shadow.getNextStartedActivity().getData().toString());

		assertTrue(shadow.clickMenuItem(R.id.menu_downloaded));
		assertEquals(MyDownloadActivity.class.getName(),
				shadow.getNextStartedActivity().getComponent().getClassName());

		assertTrue(shadow.clickMenuItem(R.id.menu_sendto));
		// The share item wraps its ACTION_SEND intent in a chooser, so the real intent is the
		// EXTRA_INTENT of the intent that was started.
		Intent send = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getString(R.string.app_name)));
	}

	@Test
	public void dialog10000IsTheDownloadDialog() {
		Artist activity = launch(null);
		// Asking for id 10000 shows the download dialog, and no dialog is created under id 1 along
		// with it.
		activity.showDialog(10000);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(shadowOf(activity).getDialogById(1));
	}

	@Test
	public void startedWithTitleAndUrlListsThatQuery() {
		// "vtitle" sets the heading and "rurl" sets the query URL, so the screen lists this
		// category instead of its default query.
		Intent intent = new Intent().putExtra("vtitle", "Jazz")
				.putExtra("rurl", WoraraHelper.getCategoryURL("Jazz"));
		Artist activity = launch(intent);

		assertEquals("Jazz", ((TextView) activity.findViewById(R.id.ViewTitle)).getText().toString());
		assertEquals(6, activity.getListAdapter().getCount());
		// Every row has a thumbnail because runTasks keeps going until the last image task has
		// run.
		for (int i = 0; i < 6; i++)
			assertNotNull(item(activity, i).mBmp);
	}

	@Test
	public void failedQueryLeavesNoListAndNoPaging() {
		Intent intent = new Intent().putExtra("rurl", WoraraHelper.getHotMusicURL());
		Artist activity = launch(intent);

		// After the failed query the progress bar is hidden, the list stays empty and the paging
		// panel is never shown.
		assertEquals(View.GONE, activity.findViewById(R.id.LoadingProg).getVisibility());
		assertEquals(0, activity.getListAdapter().getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.BtnPanel).getVisibility());
	}
}
