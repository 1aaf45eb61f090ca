/*
 * Fetches one ringtone's JSON by key on a background thread, fills a Ringtone from its fields and
 * hands it to a Listener on the UI thread. The Listener sees RDT_OnBegin first, then
 * RDT_OnRingtoneReady at most once, then RDT_OnFinished with true when anything failed. Cancelling
 * clears the listener, so callbacks still queued are skipped.
 */
package com.taldavel.ring.task;

import android.os.AsyncTask;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class RingtoneDetailTask extends AsyncTask<String, Ringtone, Integer> {
	private Listener mListener = null;
	
	public interface Listener {
		void RDT_OnBegin();
		void RDT_OnRingtoneReady(Ringtone rt);
		void RDT_OnFinished(boolean bError);
	}
	
	public RingtoneDetailTask(Listener listener) {
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(String... params)
	{
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd hh:mm:ss Z");
			// params[0] is the ringtone key; a failed download yields text that is not a JSON
			// object, so the parse below throws and the task returns 0.
			String jsonResp = NetUtils.loadString(WoraraHelper.getRingtoneURL(params[0]));
			
			JSONObject item = new JSONObject(jsonResp);
			Ringtone rt = new Ringtone();
			
			rt.mKey = params[0];
			rt.mCategory = item.getString("category");
			rt.mRating = item.getInt("rating");
			rt.mAuthor = item.getString("author");
			rt.mArtist = item.getString("artist");
			rt.mThumbnail = item.getString("image");
			rt.mTitle = item.getString("title");
			rt.mDownloads = item.getInt("download");
			rt.mSize = item.getInt("size");
			rt.mLink = item.getString("mp3");
			// A missing key, a value of the wrong type or a date not matching the pattern above
			// throws and makes the whole task return 0, so a ringtone is published only when every
			// field parsed.
			rt.mDate = dateFormat.parse(item.getString("date"));
			
			publishProgress(rt);
		} catch (Exception e) {
			return 0;
		}
		
		return 1;
	}
	
	@Override
	protected void onPreExecute() {
		if (mListener != null) mListener.RDT_OnBegin();
	}
	
	@Override
	protected void onProgressUpdate(Ringtone... values) {
		if (mListener != null) mListener.RDT_OnRingtoneReady(values[0]);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		// Turns the 1/0 result of doInBackground into the error flag: 0 means failure.
		if (mListener != null) mListener.RDT_OnFinished(result == 0);
	}
	
	@Override
	protected void onCancelled() {
		mListener = null;
	}
}
