/*
 * Fetches params[0] through NetUtils.loadString in the background and parses the answer as a JSON
 * array. Each element is published as a string and reaches the listener on the main thread through
 * CT_OnUpdate, between CT_OnBegin and CT_OnFinished.
 */
package com.taldavel.ring.task;

import android.os.AsyncTask;

import org.json.JSONArray;

/**
 * CategoryTask loads the category list URL and hands on each category name in order.
 */
public class CategoryTask extends AsyncTask<String, String, Integer> {
	private Listener mListener = null;
	
	public interface Listener {
		void CT_OnBegin();
		void CT_OnUpdate(String strCategory);
		void CT_OnFinished(boolean bError);
	}
	
	public CategoryTask(Listener listener) {
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		try {
			JSONArray items = new JSONArray(NetUtils.loadString(params[0]));
			
			for (int i = 0; i < items.length(); i++) {
				// When the task is cancelled, onPostExecute is not run. onCancelled then drops the
				// listener, so no later callback reaches the closed screen.
				if (isCancelled()) return 1;
				
				publishProgress(items.getString(i));
			}
		} catch (Exception e) {
			// Any failure, from the network or from parsing, returns 0, which onPostExecute
			// reports as bError true. Names published before the failure have already been
			// delivered.
			return 0;
		}
		
		// 1 means success, including an empty array, which gives no updates.
		return 1;
	}
	
	@Override
	protected void onPreExecute() {
		if (mListener != null) mListener.CT_OnBegin();
	}
	
	@Override
	protected void onProgressUpdate(String... values) {
		if (mListener != null) mListener.CT_OnUpdate(values[0]);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) mListener.CT_OnFinished(result == 0);
	}
	
	@Override
	protected void onCancelled() {
		mListener = null;
	}
}
