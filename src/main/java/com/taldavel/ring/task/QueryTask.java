/*
 * Works like CategoryTask, except that each element of the JSON array is an object that becomes a
 * Ringtone with its key, title, artist, rating and thumbnail path set. Each Ringtone goes to
 * QT_OnRingtoneReady as soon as it is built, so the list grows one row at a time. All other
 * Ringtone fields stay unset.
 */
package com.taldavel.ring.task;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * QueryTask loads a ringtone search URL and hands on each ringtone of the JSON array in order.
 */
public class QueryTask extends AsyncTask<String, Ringtone, Integer> {
	private Listener mListener = null;
	
	public interface Listener {
		void QT_OnBegin();
		void QT_OnRingtoneReady(Ringtone rt);
		void QT_OnFinished(boolean bError);
	}
	
	public QueryTask(Listener listener) {
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... params) {
		try {
			JSONArray items = new JSONArray(NetUtils.loadString(params[0]));
			
			for (int i = 0; i < items.length(); i++) {
				if (isCancelled()) return 1;
				
				// A non-object element or a missing field throws, which ends the whole query with
				// bError true. Ringtones already published stay delivered.
				JSONObject item = items.getJSONObject(i);
				Ringtone rt = new Ringtone();
				
				rt.mKey = item.getString("key");
				rt.mTitle = item.getString("title");
				rt.mArtist = item.getString("artist");
				// The rating is on a 0 to 100 scale; the screens show it as rating / 100 * 5
				// stars.
				rt.mRating = item.getInt("rating");
				// This is the image path from the JSON, not a picture; mBmp is filled in later.
				rt.mThumbnail = item.getString("image");
				
				publishProgress(rt);
			}
		} catch (Exception e) {
			return 0;
		}
		
		return 1;
	}
	
	@Override
	protected void onPreExecute() {
		if (mListener != null) mListener.QT_OnBegin();
	}
	
	@Override
	protected void onProgressUpdate(Ringtone... values) {
		if (mListener != null) mListener.QT_OnRingtoneReady(values[0]);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) mListener.QT_OnFinished(result == 0);
	}
	
	@Override
	protected void onCancelled() {
		mListener = null;
	}
}
