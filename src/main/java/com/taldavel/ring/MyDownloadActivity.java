/*
 * Lists the file names in the external-storage download folder, sorted by name. getDownloadDir is
 * the one place that folder is named, and RingtoneDetailActivity writes its mp3 files into it.
 */
package com.taldavel.ring;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the ringtones downloaded into the folder that Artist creates, by file name.
 */
public class MyDownloadActivity extends ListActivity {

	public static File getDownloadDir() {
		return new File(Environment.getExternalStorageDirectory(), "AliciaKeysRingtones");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] names = getDownloadDir().list();
		// list() gives null when the folder doesn't exist yet, as before the first download, so
		// the screen shows an empty list instead of failing.
		if (names == null)
			names = new String[0];
		// The sort is by plain String order, which is case-sensitive: "Zed.mp3" comes before
		// "abc.mp3".
		Arrays.sort(names);
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
	}
}
