/*
 * Builds the indeterminate, non-cancelable progress dialog used during a download. It is returned
 * without being shown, so the caller must call show.
 */
package com.taldavel.ring.task;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

public class Util {
	// The dialog shown while a ringtone downloads.
	public static Dialog createDownloadDialog(Activity activity) {
		ProgressDialog dialog = new ProgressDialog(activity);
		dialog.setMessage("Downloading...");
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		return dialog;
	}
}
