/*
 * Fetches category names with a CategoryTask and shows them as a list; tapping a name opens Artist
 * with a URL built from that name. The task delivers names one at a time through CT_OnUpdate into
 * the adapter. CT_OnFinished clears mTask, and that is what lets onRetainNonConfigurationInstance
 * hand the adapter to the next instance.
 */
package com.taldavel.ring;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavel.ring.task.CategoryTask;
import com.taldavel.ring.task.WoraraHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Lists categories from one network query. Once the query has finished, the adapter survives
 * configuration changes so the list is not fetched again.
 */
public class CategoryActivity extends ListActivity implements CategoryTask.Listener  {

	private MyAdapter mAdapter = null;
	private CategoryTask mTask = null;
	private View mLoadingProgBar = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE); 

		this.setContentView(R.layout.category);
		
		AdsView.createAdWhirl(this);
		
		mLoadingProgBar = this.findViewById(R.id.LoadingProg);
		mLoadingProgBar.setVisibility(View.GONE);

		// Non-null only when the previous instance returned its finished adapter from
		// onRetainNonConfigurationInstance.
		mAdapter = (MyAdapter) getLastNonConfigurationInstance();
		
		if (mAdapter == null) {
			mAdapter = new MyAdapter(this);
			getListView().setAdapter(mAdapter);
			
			mTask = new CategoryTask(this);
			mTask.execute(WoraraHelper.getCategoryListURL());
		} else {
			// The retained adapter still points at the destroyed activity, so its context is
			// swapped before any new row is inflated.
			mAdapter.mActivity = this;
			getListView().setAdapter(mAdapter);
		}
		
		Button backBtn = (Button) this.findViewById(R.id.BackBtn);
		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// A query still running is cancelled in onDestroy, so the next instance queries again.
		return mTask == null ? mAdapter : null;
	}
	
	@Override
	public void onDestroy() {
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		// With the adapter nulled, late CT_OnUpdate calls are dropped by their null check.
		getListView().setAdapter(null);
		mAdapter = null;

		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// An out-of-range position gives a null name, which is passed on unchanged to the URL
		// helper and to Artist.
		String str = mAdapter.getItem(position);
		String reqURL = WoraraHelper.getCategoryURL(str);
		Artist.startActivity(this, str, reqURL);
	}

	@Override
	public void CT_OnBegin() {
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void CT_OnFinished(boolean bError) {
		mLoadingProgBar.setVisibility(View.GONE);
		// mTask is cleared on error as well, so a partial list from a failed query can still be
		// retained across a configuration change.
		mTask = null;
	}

	@Override
	public void CT_OnUpdate(String strCategory) {
		if (mAdapter != null) {
			mAdapter.add(strCategory);
		}
	}
	protected static class MyAdapter extends BaseAdapter {

		/**
		 * Names in arrival order; duplicates are kept as separate rows.
		 */
		private List<String> mCategoryList = new LinkedList<String>();
		private CategoryActivity mActivity = null;

		public MyAdapter(CategoryActivity activity) {
			mActivity = activity;
		}

		public int getCount() {
			return mCategoryList.size();
		}

		public String getItem(int pos) {
			String iTitle = null ;
			// Lookup failures yield null, and getView then leaves the row's previous text in
			// place.
			try {
				iTitle = mCategoryList.get(pos);
			} catch (Exception e) {
			}
			return iTitle;
		}

		public long getItemId(int pos) {
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder vh;

			// New rows get a ViewHolder tag; recycled rows reuse the one they already have.
			if (convertView == null) {
				LayoutInflater li = LayoutInflater.from(mActivity);
				view = li.inflate(R.layout.category_item, parent, false);

				vh = new ViewHolder();
				vh.mTVText = (TextView) view.findViewById(R.id.Text);
				view.setTag(vh);
			}

			vh = (ViewHolder) view.getTag();

			String iTitle = getItem(pos);

			if (iTitle != null) {
				vh.mTVText.setText(iTitle);
			}

			return view;
		}

		public void add(String categoryName) {
			mCategoryList.add(categoryName);
			
			this.notifyDataSetChanged();
		}

		class ViewHolder {
			TextView mTVText;
		}
	}
}
