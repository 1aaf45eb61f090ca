/*
 * Stand-in for the ad banner service, which can't be had here: it shows no ad and does nothing,
 * so that the screens that call it run.
 */
package com.taldavel.ring;

import android.app.Activity;

public class AdsView {
	public static void createAdWhirl(Activity activity) {
	}
}
