package net.dalbenia.breakdown;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * The notification settings. They are kept in the default shared preferences, where
 * FirebaseService reads them.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
