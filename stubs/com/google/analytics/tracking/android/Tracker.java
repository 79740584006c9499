/*
 * Stand-in for the Google Analytics v2 SDK's Tracker (not served by any registry here).
 * It logs the screen name and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public final class Tracker {

	Tracker() {
	}

	public void sendView(String appScreen) {
		Log.d("Tracker", "sendView " + appScreen);
	}
}
