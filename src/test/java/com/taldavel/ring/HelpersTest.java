/*
 * Tests helpers against Robolectric's file system and the test server. It covers FileCacheMan's
 * text cache and its age limit, NetUtils.loadStringAsPC on a known URL and an unknown one, and the
 * standard list id that ContactActivity uses.
 */
package com.taldavel.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.taldavel.ring.data.Constants;
import com.taldavel.ring.task.NetUtils;
import com.taldavel.ring.task.WoraraHelper;
import com.taldavel.ring.utils.FileCacheMan;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	@Test
	public void textCacheKeepsTheFirstLineUntilItExpires() {
		String url = WoraraHelper.getCategoryListURL();
		// Before anything is stored, the cache answers null.
		assertNull(FileCacheMan.getStringCache(url, FileCacheMan.ONE_DAY));

		FileCacheMan.putStringCache(url, "a longer first value");
		FileCacheMan.putStringCache(url, "[\"M\u00fasica\"]\nsecond line");
		// The second put replaces the first even though it is shorter, and only its first line
		// comes back. The non-ASCII "ú" survives the round trip.
		assertEquals("[\"M\u00fasica\"]", FileCacheMan.getStringCache(url, FileCacheMan.ONE_DAY));

		File file = new File(Constants.get_CacheDir() + Constants.calcHash(url) + ".tc");
		// Backdating the file by two days makes it too old for a one-day limit but still fresh for
		// a one-week limit.
		file.setLastModified(System.currentTimeMillis() - 2 * FileCacheMan.ONE_DAY);
		assertNull(FileCacheMan.getStringCache(url, FileCacheMan.ONE_DAY));
		assertEquals("[\"M\u00fasica\"]", FileCacheMan.getStringCache(url, FileCacheMan.ONE_WEEK));
	}

	@Test
	public void loadStringAsPCReadsTheAnswerOrNothing() throws Exception {
		TestServer.start();
		assertEquals("[\"Jazz\",\"Pop\",\"Country\"]",
				NetUtils.loadStringAsPC(WoraraHelper.getCategoryListURL()));
		// The server has no ringtone with this key, and loadStringAsPC gives an empty string
		// instead of throwing.
		assertEquals("", NetUtils.loadStringAsPC(WoraraHelper.getRingtoneURL("nosuchkey")));
	}

	@Test
	public void contactScreenOpensWithItsList() {
		ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
		assertEquals(android.R.id.list, activity.getListView().getId());
	}
}
