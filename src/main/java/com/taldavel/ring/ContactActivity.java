/*
 * Shows a list screen with the contact layout; no adapter or data is set up here.
 */
package com.taldavel.ring;

import android.app.ListActivity;
import android.os.Bundle;

public class ContactActivity extends ListActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.contact);
	}
}
