package com.app.groovemobile.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.groovemobile.R;

import org.jraf.android.backport.switchwidget.SwitchPreference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TwoLinesListPreferenceTest {

	public static class Prefs extends PreferenceActivity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			setTheme(R.style.DarkTheme);
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);
		}
	}

	/**
	 * The settings screen holds each key the code reads, of the class it casts it to; the storage
	 * list, filled as the settings screen fills it, shows each place with its free space and
	 * stores the path picked.
	 */
	@Test
	public void theStorageListShowsSubtitlesAndStoresThePickedPath() {
		Prefs a = Robolectric.buildActivity(Prefs.class).setup().get();
		for (int key : new int[] { R.string.pref_pre_buffer_key, R.string.pref_lock_screen_key,
				R.string.pref_auto_login_key, R.string.pref_vis_key })
			assertTrue(a.findPreference(a.getString(key)) instanceof SwitchPreference);
		for (int key : new int[] { R.string.pref_report_key, R.string.pref_dev_info_key, R.string.pref_request_key,
				R.string.pref_donate_key, R.string.pref_facebook, R.string.pref_stats_key,
				R.string.pref_storage_clear_key, R.string.pref_theme_key, R.string.pref_low_bitrate_key,
				R.string.pref_active_download_count_key })
			assertTrue(a.findPreference(a.getString(key)) instanceof Preference);

		TwoLinesListPreference storage = (TwoLinesListPreference) a.findPreference("mStorageTo");
		storage.setEntries(new CharSequence[] { "Internal", "SD card" });
		storage.setEntryValues(new CharSequence[] { "/data/music", "/sdcard/music" });
		storage.setEntriesSubtitles(new CharSequence[] { "Free space: 1 GB of 8 GB", "Free space: 3 GB of 16 GB" });

		ListView screen = a.getListView();
		ListAdapter rows = screen.getAdapter();
		int position = 0;
		while (rows.getItem(position) != storage)
			position++;
		screen.performItemClick(null, position, rows.getItemId(position));
		AlertDialog dialog = (AlertDialog) storage.getDialog();
		ListView choices = dialog.getListView();
		assertEquals("SD card\nFree space: 3 GB of 16 GB", choices.getAdapter().getItem(1).toString());
		choices.performItemClick(null, 1, 1);
		ShadowLooper.idleMainLooper();

		assertEquals("/sdcard/music", PreferenceManager.getDefaultSharedPreferences(a)
				.getString(a.getString(R.string.pref_storage_to_key), null));
		assertTrue(!dialog.isShowing());
	}
}
