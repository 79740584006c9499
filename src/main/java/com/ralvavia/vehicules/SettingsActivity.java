package com.ralvavia.vehicules;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Préférences : critère et ordre de tri de la liste des pleins.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
