/*
 * Checks CategoryActivity against the test server. The screen loads the category names when it
 * opens, and tapping one opens Artist for that category. The loaded list is kept across
 * recreation, but a recreation in the middle of loading starts the query again. Closing the screen
 * cancels its task, and the back button finishes the screen.
 */
package com.taldavel.ring;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

	@Before
	public void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void opensWithEveryCategoryAndOpensACategorysRingtones() {
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		View progress = activity.findViewById(R.id.LoadingProg);
		// The progress bar is already showing when setup returns, before any task has run.
		assertEquals(View.VISIBLE, progress.getVisibility());
		TestServer.runTasks();
		assertEquals(View.GONE, progress.getVisibility());

		ListAdapter adapter = activity.getListView().getAdapter();
		// The categories come in the catalogue's order of first appearance, which the server keeps
		// with a LinkedHashSet.
		assertEquals(3, adapter.getCount());
		assertEquals("Jazz", adapter.getItem(0));
		assertEquals("Pop", adapter.getItem(1));
		assertEquals("Country", adapter.getItem(2));
		// getView with a null convertView inflates a new row, whose R.id.Text holds the category
		// name.
		assertEquals("Pop", ((TextView) adapter.getView(1, null, activity.getListView())
				.findViewById(R.id.Text)).getText().toString());

		shadowOf(activity.getListView()).performItemClick(2);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Robolectric only records the started intent, so the test builds the Artist screen from
		// it by hand.
		Artist artist = Robolectric.buildActivity(Artist.class, intent).setup().get();
		TestServer.runTasks();
		assertEquals("Country", ((TextView) artist.findViewById(R.id.ViewTitle)).getText().toString());
		// The catalogue has one ringtone in Country.
		assertEquals(1, artist.getListAdapter().getCount());
	}

	@Test
	public void rotationKeepsTheListWithoutASecondQuery() {
		ActivityController<CategoryActivity> controller =
				Robolectric.buildActivity(CategoryActivity.class).setup();
		TestServer.runTasks();
		ListAdapter adapter = controller.get().getListView().getAdapter();

		// recreate destroys and rebuilds the activity. assertSame proves that the very same
		// adapter object carried over, not a reloaded copy.
		controller.recreate();
		assertSame(adapter, controller.get().getListView().getAdapter());
		assertEquals(3, adapter.getCount());
		assertEquals(View.GONE, controller.get().findViewById(R.id.LoadingProg).getVisibility());
	}

	@Test
	public void rotationDuringTheQueryQueriesAgain() {
		ActivityController<CategoryActivity> controller =
				Robolectric.buildActivity(CategoryActivity.class).setup();
		// The recreation comes before runTasks, so the first query is still unfinished, yet the
		// rebuilt screen still ends up with all three categories.
		controller.recreate();
		TestServer.runTasks();
		assertEquals(3, controller.get().getListView().getAdapter().getCount());
	}

	@Test
	public void closingDuringTheQueryCancelsIt() throws Exception {
		ActivityController<CategoryActivity> controller =
				Robolectric.buildActivity(CategoryActivity.class).setup();
		// mTask is private, so reflection reads the running task before the screen is closed.
		Field field = CategoryActivity.class.getDeclaredField("mTask");
		field.setAccessible(true);
		AsyncTask<?, ?, ?> task = (AsyncTask<?, ?, ?>) field.get(controller.get());

		controller.pause().stop().destroy();
		// The task is still queued and never ran; destroying the screen alone must mark it
		// cancelled.
		assertTrue(task.isCancelled());
	}

	@Test
	public void backButtonClosesTheScreen() {
		CategoryActivity activity = Robolectric.buildActivity(CategoryActivity.class).setup().get();
		activity.findViewById(R.id.BackBtn).performClick();
		assertTrue(activity.isFinishing());
	}
}
