/*
 * Loads thumbnails for a batch of Ringtone objects in the background, checking the file cache
 * before the network and storing fresh downloads back into it. Each bitmap is set on its
 * Ringtone's mBmp on the worker thread, then reported to the Listener on the UI thread with its
 * index in the input array, wrapped in TaskParam. The Listener gets TT_OnBegin, one
 * TT_OnThumbnailReady per image found, then TT_OnFinished.
 */
package com.taldavel.ring.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.taldavel.ring.utils.FileCacheMan;

/** 
 * ThumbnailTask 获取缩略图 并且进行回调
 * 主要获取Ringtone数组中缺失的Thumbnail
 */
public class ThumbnailTask extends AsyncTask<Ringtone, ThumbnailTask.TaskParam, Integer> {
	private Listener mListener = null;
	
	public interface Listener {
		void TT_OnBegin();
		void TT_OnThumbnailReady(int pos, Ringtone rt);
		void TT_OnFinished(boolean bError);
	}
	
	public ThumbnailTask(Listener listener) {
		mListener = listener;
	}
	
	@Override
	protected Integer doInBackground(Ringtone... params) {
		try {
			for (int i = 0; i < params.length; i++) {
				// Checked once per item so a cancel stops further downloads; after a cancel,
				// AsyncTask calls onCancelled instead of onPostExecute, so this return value is
				// not reported.
				if (isCancelled()) return 1;
				
				Ringtone rt = params[i];
				// Entries without an image path are skipped but still use up their index, so
				// reported positions keep matching the caller's array.
				if (rt == null 
					|| rt.mThumbnail == null 
					|| rt.mThumbnail.length() <= 0) 
						continue;
			
				String url = WoraraHelper.getThumbnailURL(rt.mThumbnail);
				
				Bitmap bmp = FileCacheMan.getImageCache(url);
				if (bmp == null) {
					bmp = NetUtils.loadBitmap(url);
					if (bmp != null) { 
						FileCacheMan.putImageCache(url, bmp);
					}
				}
				// A failed download skips only this item instead of ending the task, so one bad
				// image does not stop the rest.
				if (bmp == null) continue;
				
				rt.mBmp = bmp;
				// 更新UI
				publishProgress(new TaskParam(i, rt));
			}
		} catch (Exception e) {
			return 0;
		}
		
		return 1;
	}
	
	@Override
	protected void onPreExecute() {
		if (mListener != null) mListener.TT_OnBegin();
	}
	
	@Override
	protected void onProgressUpdate(TaskParam... values) {
		if (mListener != null) mListener.TT_OnThumbnailReady(values[0].mPos, values[0].mRingtone);
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		if (mListener != null) mListener.TT_OnFinished(result == 0);
	}
	
	@Override
	protected void onCancelled() {
		mListener = null;
	}
	
	//---------------------------
	// 传递参数
	//---------------------------
	protected static class TaskParam {
		int mPos;
		Ringtone mRingtone;
		
		public TaskParam(int pos, Ringtone rt) {
			mPos = pos;
			mRingtone = rt;
		}
	}
}
