/*
 * Stand-in for appcompat-v7's ActionBarActivity (appcompat is not served by any registry here):
 * a support-v4 FragmentActivity whose getSupportActionBar() hands on the platform action bar.
 */
package android.support.v7.app;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {

	/**
	 * Platform bar here; appcompat returns its own ActionBar type.
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
