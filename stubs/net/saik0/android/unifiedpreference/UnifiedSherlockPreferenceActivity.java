package net.saik0.android.unifiedpreference;

import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * Stand-in for UnifiedPreference's UnifiedSherlockPreferenceActivity (no registry serves it): the
 * base of a settings screen with ActionBarSherlock's action bar. The app uses it on a single pane
 * only: addPreferencesFromResource, findPreference and getPreferenceScreen, which
 * SherlockPreferenceActivity already offers through android.preference.PreferenceActivity, so it
 * adds no member.
 */
public abstract class UnifiedSherlockPreferenceActivity extends SherlockPreferenceActivity {
}
