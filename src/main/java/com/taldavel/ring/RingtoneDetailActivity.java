/*
 * Shows one ringtone, picked by the key passed in the intent. RingtoneDetailTask fetches the
 * details, and the title, info text and rating are filled in when RDT_OnRingtoneReady arrives. The
 * download button is turned on only after that callback has stored mRingtone, so DownloadTask
 * never starts without a ringtone. DownloadTask copies the ringtone's mLink URL into "<title>.mp3"
 * in MyDownloadActivity's folder on a background thread. A dialog that can't be cancelled stays
 * open for the whole download.
 */
package com.taldavel.ring;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavel.ring.task.NetUtils;
import com.taldavel.ring.task.Ringtone;
import com.taldavel.ring.task.RingtoneDetailTask;
import com.taldavel.ring.task.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.DateFormat;

/**
 * Shows one ringtone's details and downloads its mp3 into the folder that MyDownloadActivity lists.
 */
public class RingtoneDetailActivity extends Activity implements RingtoneDetailTask.Listener {
	private static final String P_KEY = "key";

	private View mLoadingProgBar = null;
	private Button mDownloadBtn = null;
	private Ringtone mRingtone = null;

	/**
	 * The key travels as the "key" extra, which onCreate reads back through getStringExtra.
	 */
	public static void startActivity(Context ctx, String key) {
		Intent intent = new Intent(ctx, RingtoneDetailActivity.class);
		intent.putExtra(P_KEY, key);
		ctx.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, so these two
		// calls can't swap places.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ringtone_detail);

		mLoadingProgBar = this.findViewById(R.id.LoadingProg);
		// Hidden until the task's begin callback shows it.
		mLoadingProgBar.setVisibility(View.GONE);

		// Usable only once the ringtone is ready.
		mDownloadBtn = (Button) this.findViewById(R.id.Download);
		mDownloadBtn.setEnabled(false);
		mDownloadBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new DownloadTask().execute(mRingtone);
			}
		});

		// The task's callbacks use mLoadingProgBar and mDownloadBtn, so both are looked up and set
		// up before the task is started.
		new RingtoneDetailTask(this).execute(getIntent().getStringExtra(P_KEY));
	}

	@Override
	public void RDT_OnBegin() {
		mLoadingProgBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void RDT_OnRingtoneReady(Ringtone rt) {
		// mRingtone is stored first, because the click handler reads it once the button is turned
		// on at the end of this method. Example: a rating of 80 shows as 80 / 100 * 5 = 4 stars.
		mRingtone = rt;

		((TextView) this.findViewById(R.id.Title)).setText(rt.mTitle);
		((TextView) this.findViewById(R.id.Info)).setText("Artist: " + rt.mArtist
				+ "\nAuthor: " + rt.mAuthor + "\nCategory: " + rt.mCategory
				+ "\nDownloads: " + rt.mDownloads + "\nSize: " + rt.mSize + " bytes"
				+ "\nDate: " + DateFormat.getDateInstance().format(rt.mDate));
		// Scaled onto five stars as the list does.
		((RatingBar) this.findViewById(R.id.Rating)).setRating(rt.mRating / 100f * 5);
		// This callback is the only place that turns the button on, so without a ringtone it stays
		// disabled, as onCreate left it.
		mDownloadBtn.setEnabled(true);
	}

	@Override
	public void RDT_OnFinished(boolean bError) {
		// The bar is hidden whether or not the lookup failed; bError isn't used here.
		mLoadingProgBar.setVisibility(View.GONE);
	}

	/**
	 * Saves the ringtone's mp3 under its title while the download dialog shows.
	 */
	private class DownloadTask extends AsyncTask<Ringtone, Void, Boolean> {
		/**
		 * The dialog is created together with the task, one for each click. Util makes it
		 * non-cancelable, so it stays up until onPostExecute dismisses it.
		 */
		private Dialog mDialog = Util.createDownloadDialog(RingtoneDetailActivity.this);

		@Override
		protected void onPreExecute() {
			mDialog.show();
		}

		@Override
		protected Boolean doInBackground(Ringtone... params) {
			File dir = MyDownloadActivity.getDownloadDir();
			// The result of mkdirs is ignored. If the folder can't be made, the FileOutputStream
			// below throws an IOException and the task reports failure.
			dir.mkdirs();
			// The title is used as the file name as it is, so two ringtones with the same title
			// write to the same file; "Shoot the Moon" becomes "Shoot the Moon.mp3". Both streams
			// close when the block ends, on success or error.
			try (InputStream in = new URL(params[0].mLink).openStream();
					OutputStream out = new FileOutputStream(new File(dir, params[0].mTitle + ".mp3"))) {
				NetUtils.copy(in, out);
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			mDialog.dismiss();
			// Runs on the main thread after doInBackground, so the dialog is always dismissed
			// before the result toast appears.
			Toast.makeText(RingtoneDetailActivity.this,
					ok ? "Downloaded" : "Download failed", Toast.LENGTH_SHORT).show();
		}
	}
}
