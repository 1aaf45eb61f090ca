/*
 * Shows one page of ringtones fetched from a request URL and lets the user page through them, open
 * one, or use the menu. A QueryTask fills the adapter one Ringtone at a time through
 * QT_OnRingtoneReady. When it finishes, a ThumbnailTask loads images for the same ringtones and
 * pushes each one into its row if that row is visible. A null mTask is the shared signal that no
 * query is running, and both paging buttons check it before starting another query. The button
 * panel is hidden when a query begins and shown again only after thumbnails load without error.
 */
package com.taldavel.ring;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.taldavel.ring.task.QueryTask;
import com.taldavel.ring.task.Ringtone;
import com.taldavel.ring.task.ThumbnailTask;
import com.taldavel.ring.task.Util;
import com.taldavel.ring.task.WoraraHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class Artist extends ListActivity implements	QueryTask.Listener, ThumbnailTask.Listener {
	private static final String P_REQURL = "rurl";
	private static final String P_VIEWTITLE = "vtitle";

	private MyAdapter mAdapter = null;
	private View mLoadingProgBar = null;
	private QueryTask mTask = null;
	private ThumbnailTask mTaskTB = null;
	private View mBtnPanel = null;

	/**
	 * Carries the request URL and title as extras, which onCreate reads back; if either is null
	 * there, a built-in default is used instead.
	 */
	public static void startActivity(Context ctx, String viewTitle,
			String reqURL) {
		Intent intent = new Intent(ctx, Artist.class);
		intent.putExtra(P_REQURL, reqURL);
		intent.putExtra(P_VIEWTITLE, viewTitle);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.ringtone_list);
		
		AdsView.createAdWhirl(this);
		
		mLoadingProgBar = this.findViewById(R.id.LoadingProg);
		mLoadingProgBar.setVisibility(View.GONE);

		mBtnPanel = this.findViewById(R.id.BtnPanel);
		mBtnPanel.setVisibility(View.GONE);

		mAdapter = new MyAdapter(this);
		this.setListAdapter(mAdapter);
		// The first query uses the URL exactly as given, at page index 0; later pages go through
		// WoraraHelper.getPage with nPage.
		mAdapter.mReqURL = getIntent().getStringExtra(P_REQURL);
		if (mAdapter.mReqURL == null)
			mAdapter.mReqURL = WoraraHelper.getSearchURL("Norah Jones");
		mTask = new QueryTask(this);
		mTask.execute(mAdapter.mReqURL);

		TextView tv = (TextView) this.findViewById(R.id.ViewTitle);
		String viewTitle = getIntent().getStringExtra(P_VIEWTITLE);
		tv.setText(viewTitle != null ? viewTitle : "Norah Jones Ringtone");

		Button btn = (Button) this.findViewById(R.id.BackBtn);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The back button gets a listener but stays hidden.
		btn.setVisibility(View.GONE);

		btn = (Button) this.findViewById(R.id.PrePage);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Paging is ignored while a query runs; QT_OnFinished clears mTask to allow it
				// again.
				if (mTask == null) {
					if (mAdapter.previousPage()) {
						mAdapter.clear();

						// A thumbnail task that is still running would keep delivering images for
						// the previous page's positions into the new rows, so it is cancelled
						// first.
						if (mTaskTB != null
								&& mTaskTB.getStatus() != AsyncTask.Status.FINISHED) {
							mTaskTB.cancel(true);
						}
						mTask = new QueryTask(Artist.this);
						mTask.execute(WoraraHelper.getPage(mAdapter.mReqURL,
								mAdapter.nPage));
					}
				}
			}
		});

		btn = (Button) this.findViewById(R.id.NextPage);
		btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mTask == null) {
					// Same flow as the previous-page button; nextPage refuses to go past index 9
					// or past a page that was not full.
					if (mAdapter.nextPage()) {
						mAdapter.clear();

						if (mTaskTB != null
								&& mTaskTB.getStatus() != AsyncTask.Status.FINISHED) {
							mTaskTB.cancel(true);
						}
						mTask = new QueryTask(Artist.this);
						mTask.execute(WoraraHelper.getPage(mAdapter.mReqURL,
								mAdapter.nPage));
					}
				}
			}
		});
		// Creates the download directory up front if it is missing; the result of mkdirs is not
		// checked.
		File dataDir = MyDownloadActivity.getDownloadDir();
		if (!dataDir.exists())
			dataDir.mkdirs();
	}

	@Override
	public void onDestroy() {
		// Cancel so running tasks stop loading for a destroyed activity.
		if (mTask != null)
			mTask.cancel(true);
		if (mTaskTB != null)
			mTaskTB.cancel(true);

		// With the adapter detached and nulled, task callbacks that check mAdapter skip their list
		// updates if they still fire.
		getListView().setAdapter(null);
		mAdapter = null;

		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// getItem returns null for a position outside the list, and then nothing opens.
		Ringtone rt = mAdapter.getItem(position);
		if (rt != null) {
			RingtoneDetailActivity.startActivity(this, rt.mKey);
		}
	}

	@Override
	public void QT_OnBegin() {
		Log.e("Ringtones ", "begin ");
		mBtnPanel.setVisibility(View.GONE);
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void QT_OnFinished(boolean bError) {
		Log.e("Ringtones ", "finish ");
		mLoadingProgBar.setVisibility(View.GONE);
		// Clearing mTask re-enables the paging buttons.
		mTask = null;

		if (!bError && mAdapter != null) {
			mTaskTB = new ThumbnailTask(this);
			// Thumbnails are fetched only after a successful query, for the ringtones collected so
			// far; toArray fills the given ten-slot array when the list fits in it, and otherwise
			// allocates an array of the list's size.
			mTaskTB.execute(mAdapter.mRingtones.toArray(new Ringtone[10]));
		}
	}

	@Override
	public void QT_OnRingtoneReady(Ringtone rt) {
		if (mAdapter != null) {
			mAdapter.add(rt);
		}
	}

	@Override
	public void TT_OnBegin() {
		if (mAdapter != null) {
			mAdapter.bFinished = false;
		}
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void TT_OnFinished(boolean bError) {
		if (!bError) {
			if (mAdapter != null) {
				mAdapter.bFinished = true;
			}
			// The paging panel appears only when thumbnails finished without error; otherwise it
			// stays hidden from QT_OnBegin.
			mBtnPanel.setVisibility(View.VISIBLE);
		}
		mLoadingProgBar.setVisibility(View.GONE);
	}

	@Override
	public void TT_OnThumbnailReady(int pos, Ringtone rt) {
		ListView listView = getListView();
		int firstPos = listView.getFirstVisiblePosition();
		int count = listView.getChildCount();

		// Only a visible row is updated directly. With first visible position 4 and 6 children,
		// pos 7 maps to child 3, while pos 12 is skipped and shows its image when getView next
		// binds it from rt.mBmp.
		if (pos >= firstPos && pos < (firstPos + count)) {
			View view = listView.getChildAt(pos - firstPos);
			MyAdapter.ViewHolder vh = (MyAdapter.ViewHolder) view.getTag();
			vh.mIVThumbnail.setImageBitmap(rt.mBmp);
		}
	}

	private static class MyAdapter extends BaseAdapter {

		/**
		 * Ringtones of the current page in arrival order; package-visible so QT_OnFinished can
		 * hand them to the thumbnail task.
		 */
		List<Ringtone> mRingtones = new LinkedList<Ringtone>();
		private String mReqURL = null;
		/**
		 * Zero-based page index, kept between 0 and 9 by previousPage and nextPage.
		 */
		private int nPage = 0;
		private Artist mActivity = null;
		/**
		 * Set to false while thumbnails load, and to true once they finish without error.
		 */
		boolean bFinished = false;

		public MyAdapter(Artist activity) {
			mActivity = activity;

		}

		public int getCount() {
			return mRingtones.size();
		}

		public Ringtone getItem(int position) {
			Ringtone rt = null;
			// Any lookup failure, such as an out-of-range position, yields null instead of an
			// exception.
			try {
				rt = mRingtones.get(position);
			} catch (Exception e) {
			}
			return rt;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Each new row gets a ViewHolder tag, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(mActivity);
				view = li.inflate(R.layout.ringtone_list_item, parent, false);
				ViewHolder vh = new ViewHolder();

				vh.mTVTitle = (TextView) view.findViewById(R.id.Title);
				vh.mIVThumbnail = (ImageView) view.findViewById(R.id.Thumbnail);
				vh.mArtist = (TextView) view.findViewById(R.id.Artist);
				vh.mRating = (RatingBar) view.findViewById(R.id.Rating);
				view.setTag(vh);
			} else
				view = convertView;

			ViewHolder vh = (ViewHolder) view.getTag();

			Ringtone rt = getItem(position);

			if (rt != null) {
				vh.mTVTitle.setText(rt.mTitle);

				// A recycled row must be reset to the default image, or it would keep the previous
				// ringtone's thumbnail.
				if (rt.mBmp != null) {
					vh.mIVThumbnail.setImageBitmap(rt.mBmp);
				} else {
					vh.mIVThumbnail
							.setImageResource(R.drawable.default_thumbnail);
				}

				vh.mArtist.setText(rt.mArtist);
				// Maps mRating to five stars as a share of 100: 80 gives 80 / 100 * 5 = 4.0 stars.
				vh.mRating.setRating(rt.mRating / 100f * 5);
			}

			return view;
		}

		public void add(Ringtone rt) {
			mRingtones.add(rt);

			// Each add notifies the list, so rows appear while the query is still delivering them.
			notifyDataSetChanged();
		}

		public void clear() {
			mRingtones.clear();

			this.notifyDataSetChanged();
		}

		public boolean nextPage() {
			// A page holds 10 results; a partial page means there is no next one.
			if (mRingtones.size() % 10 != 0)
				return false;

			// Pages stop at index 9, so at most ten pages are reachable; an empty page also has a
			// size divisible by 10 and passes the check above.
			if (nPage == 9)
				return false;
			nPage++;
			return true;
		}

		public boolean previousPage() {
			if (nPage == 0)
				return false;
			nPage--;
			return true;
		}

		private class ViewHolder {
			TextView mTVTitle;
			ImageView mIVThumbnail;
			TextView mArtist;
			RatingBar mRating;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.artist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_home:
			// Opening the store search is wrapped in a try block, so a device without a handler
			// for the market scheme only logs the failure.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://search?q=pub:\"Acme Apps\""));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		case R.id.menu_downloaded:
			Intent intentd = new Intent();
			intentd.setClass(this, MyDownloadActivity.class);
			startActivity(intentd);
			return true;
		case R.id.menu_sendto:
			try {
				String msg = "The app of "
						+ getString(R.string.app_name)
						+ " provides many ringtones for you to enjoy online listening and download for free.Therefore I highly recommend it to you, sincerely hope you will love it. http://market.android.com/details?id="
						+ getApplication().getPackageName() + " ";
				// Hands the recommendation text, which ends in the store link built from this
				// package name, to Browser.sendString for sharing; any failure is ignored.
				Browser.sendString(this, msg);
			} catch (Exception e) {
			}
			return true;
		}
		// Menu items not handled here return false, so the default handling applies.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only this dialog id is built here; every other id yields null.
		if (id == 10000)
			return Util.createDownloadDialog(this);
		return null;
	}
}
