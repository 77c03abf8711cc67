/*
 * Tests the settings screen end to end through a Robolectric-driven app host: it reaches the
 * screen from the main screen's drawer or overflow menu, taps or picks preferences through the
 * screen's own list and dialogs, and then checks the stored shared preferences and the behaviour
 * they switch on elsewhere (theme, visualiser, lock-screen controls, beta updates). Each test gets
 * a fresh AppHost from start() and tears it down in stop(). The helpers click() and choose() idle
 * the main looper after each tap, so assertions see the preference already written.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.groovemobile.classes.Song;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.utils.Installation;

import java.util.ArrayList;
import java.util.Arrays;

import org.jraf.android.backport.switchwidget.SwitchPreference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen (J43) and its theme (J44), visualiser (J45), donate and Facebook (J51) and beta key (J52) entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Replaced before every test, so server-side state such as beta keys and release versions
	 * never carries from one test into the next.
	 */
	private AppHost host;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The default shared preferences are the store the settings screen writes; tests read values
	 * back from here to see what a tap saved.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void start() throws Exception {
		host = AppHost.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void settingsOpenFromDrawerAndMenuAndChangeWhatTheCodeReads() throws Exception {
		MainActivity main = host.open(MainActivity.class, null).get();
		Intent fromDrawer = settingsFromDrawer(main);
		assertEquals(PreferencesActivity.class.getName(), fromDrawer.getComponent().getClassName());
		// The drawer's intent must carry the server address the media service is using and this
		// install's id; settingsFromDrawer waits for that address before tapping.
		assertEquals(host.maker.address(), fromDrawer.getStringExtra("ip"));
		assertEquals(Installation.id(main), fromDrawer.getStringExtra("id"));
		// The same screen is reachable from the overflow popup; only the started intent is checked
		// here, and the screen is then opened with the drawer's intent, which has the extras.
		StartTest.overflow(main).performClick();
		UpdateTest.click(UpdateTest.popupWith(R.id.mnuSettings), R.id.mnuSettings);
		assertEquals(PreferencesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The device's one volume, 8 GiB, holds the app's storage.
		ShadowStatFs.registerStats(app.getObbDir(), 2097152, 1048576, 1048576);
		PreferencesActivity screen = host.open(PreferencesActivity.class, fromDrawer).get();
		for (String key : new String[] { "pref_stats", "pref_request", "pref_report", "pref_dev_info",
				"pref_storage_clear", "pref_facebook" })
			assertNotNull(key, screen.findPreference(key));
		choose(screen, "pref_low_bitrate", "Always high");
		choose(screen, "pref_active_download_count", "3");
		ListPreference storage = (ListPreference) screen.findPreference("mStorageTo");
		// ShadowStatFs uses 4096-byte blocks, so 2097152 blocks make 8,589,934,592 bytes, shown as
		// 8.59 GB, and 1048576 free blocks make 4.29 GB; the row text returned by choose carries
		// this subtitle after a newline.
		assertEquals(storage.getEntries()[0] + "\nFree space: 4.29 GB of 8.59 GB",
				choose(screen, "mStorageTo", storage.getEntries()[0].toString()));
		click(screen, "pref_auto_login");
		click(screen, "pref_pre_buffer");
		click(screen, "pref_lock_screen");
		// In the forms MediaService, CacheService, CacheWorker and the main screen read them.
		assertEquals(1, Integer.parseInt(prefs.getString("pref_low_bitrate", "0")));
		assertEquals(3, Integer.parseInt(prefs.getString("pref_active_download_count", "2")));
		// The storage choice is stored under a key taken from a string resource, while the other
		// preferences use literal keys.
		assertEquals(storage.getEntryValues()[0], prefs.getString(app.getString(R.string.pref_storage_to_key), null));
		assertTrue(prefs.getBoolean("pref_auto_login", false));
		// One tap each leaves auto login on and pre-buffer and lock screen off, so the first
		// starts unchecked and the other two start checked.
		assertFalse(prefs.getBoolean("pref_pre_buffer", true));
		assertFalse(prefs.getBoolean("pref_lock_screen", true));

		// With the lock screen off, a song plays with no lock-screen controls.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// A 60000 ms song with zero preparation delay finishes preparing at once, so the service
		// can reach Playing.
		MediaService media = host.media();
		Song song = new Song();
		song.setSongID(1000);
		media.setPlayType(MediaService.PlayType.Playlist);
		media.SetPlaylistSongs(new ArrayList<Song>(Arrays.asList(song)));
		media.StartSong(song, 0);
		AppHost.waitFor(() -> media.getState() == MediaService.State.Playing);
		// The remote control client field stays null because the lock-screen preference is off.
		assertNull(ReflectionHelpers.getField(media, "mRemoteControlClientCompat"));
	}

	@Test
	public void darkThemeOnTheNextScreenAndBack() throws Exception {
		PreferencesActivity screen = openSettings();
		choose(screen, "pref_theme", "Dark");
		// The chosen theme is read when an activity is created, so a newly opened main screen
		// shows it.
		assertEquals(R.style.DarkTheme, (int) shadowOf(host.open(MainActivity.class, null).get()).callGetThemeResId());
		screen = openSettings();
		assertEquals(R.style.DarkTheme, (int) shadowOf(screen).callGetThemeResId());
		choose(screen, "pref_theme", "Light");
		// Light maps to the base theme rather than a separate light style.
		assertEquals(R.style.AppBaseTheme, (int) shadowOf(host.open(MainActivity.class, null).get()).callGetThemeResId());
		// Closed, the settings let go of the media service.
		host.close(screen);
		assertTrue(AppHost.unbound(screen));
	}

	@Test
	public void visualiserSwitchShowsItOnThePlayer() throws Exception {
		PreferencesActivity screen = openSettings();
		// Off on a fresh install, as the player reads it.
		assertFalse(((SwitchPreference) screen.findPreference("pref_vis")).isChecked());
		click(screen, "pref_vis");
		assertTrue(prefs.getBoolean("pref_vis", false));
		MainActivity main = host.open(MainActivity.class, null).get();
		((ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, 0, 0);
		// Drawer row 0 starts the player; its started intent is what the host opens.
		PlayerActivity player = host.open(PlayerActivity.class, shadowOf(app).getNextStartedActivity()).get();
		AppHost.waitFor(() -> player.findViewById(R.id.visualizerView1).getVisibility() == View.VISIBLE);
	}

	@Test
	public void donateAndFacebookOpenTheirPages() throws Exception {
		PreferencesActivity screen = openSettings();
		// Each entry fires an ACTION_VIEW intent at the app level; only the scheme and host prefix
		// of each address are checked.
		click(screen, "pref_donate");
		Intent donate = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, donate.getAction());
		assertTrue(donate.getDataString().startsWith("https://www.paypal.com/"));
		click(screen, "pref_facebook");
		Intent facebook = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertTrue(facebook.getDataString().startsWith("https://www.facebook.com/"));
	}

	@Test
	public void onlyAKeyTheServerHoldsActivatesTheBetaChannel() throws Exception {
		// The key is registered with the server before the screen opens, so it counts as valid;
		// the first key typed differs only in its last digit and is unknown.
		String key = "BETA1-23456-78901";
		host.maker.betaKeys.add(key);
		MainActivity main = host.open(MainActivity.class, null).get();
		PreferencesActivity screen = host.open(PreferencesActivity.class, settingsFromDrawer(main)).get();
		click(screen, "pref_beta_key");
		View popup = UpdateTest.popupWith(R.id.tbBetaKey).getContentView();
		EditText field = (EditText) popup.findViewById(R.id.tbBetaKey);
		TextView status = (TextView) popup.findViewById(R.id.tvVerifyStatus);
		Button activate = (Button) popup.findViewById(R.id.btnActivateBeta);
		// Activate starts disabled until the server confirms a typed key.
		assertFalse(activate.isEnabled());

		field.setText("BETA1-23456-78900");
		AppHost.waitFor(() -> status.getText().toString().equals("Unknown key"));
		assertFalse(activate.isEnabled());
		field.setText(key);
		AppHost.waitFor(() -> activate.isEnabled());
		assertEquals("Key Is valid", status.getText().toString());
		// A key changed after it was found valid is checked again.
		field.setText("BETA1-23456-7890");
		// Editing the text disables Activate at once, before any new server answer arrives.
		assertFalse(activate.isEnabled());
		field.setText(key);
		AppHost.waitFor(() -> activate.isEnabled());

		activate.performClick();
		// Activation finishes asynchronously; the stored flag is the sign it completed.
		AppHost.waitFor(() -> prefs.getBoolean("pref_beta_supplied", false));
		// The server records the key against this install's id and removes it from the available
		// keys, so it cannot be used again.
		assertEquals(Installation.id(main), host.maker.activatedKeys.get(key));
		assertFalse(host.maker.betaKeys.contains(key));
		// Now the next start asks the beta channel, which alone has a newer version.
		host.maker.betaRelease.version = "6.1.0";
		// Opening the main screen again runs the update check, and the update popup only appears
		// if the beta channel was asked.
		host.open(MainActivity.class, null);
		UpdateTest.popupWith(R.id.btnYesPlease);
	}

	private PreferencesActivity openSettings() throws Exception {
		// Opens the main screen, reaches settings through its drawer, and opens that intent so the
		// screen gets its ip and id extras.
		return host.open(PreferencesActivity.class, settingsFromDrawer(host.open(MainActivity.class, null).get())).get();
	}

	private Intent settingsFromDrawer(MainActivity main) throws Exception {
		// Waits until the media service has the server address, otherwise the intent's ip extra
		// could be missing or stale.
		AppHost.waitFor(() -> host.media().IP.equals(host.maker.address()));
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// Row 3 of the drawer is the settings entry; the intent is only recorded by Robolectric,
		// not launched, so the caller opens it.
		drawer.performItemClick(null, 3, 3);
		return shadowOf(app).getNextStartedActivity();
	}

	/** A tap on the preference's row. */
	private static void click(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		ListAdapter adapter = list.getAdapter();
		// Only rows backed by a Preference are matched on key, so other adapter items are skipped.
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) instanceof Preference && key.equals(((Preference) adapter.getItem(i)).getKey())) {
				list.performItemClick(null, i, adapter.getItemId(i));
				// Idling the main looper runs what the click posted, so callers see the preference
				// change or dialog right away.
				ShadowLooper.idleMainLooper();
				return;
			}
		// A key with no row on the screen fails the test rather than being ignored.
		throw new AssertionError(key + " is not on the screen");
	}

	/** Opens a list preference and picks the entry with that label. */
	/** Picks the label in the key's list; answers the row as it shows, subtitle and all. */
	private static String choose(PreferenceActivity screen, String key, String label) {
		// The tap opens the list preference's dialog, which becomes the latest alert dialog.
		click(screen, key);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		Adapter items = shadowOf(dialog).getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i).toString().split("\n")[0].equals(label)) {
				shadowOf(dialog).clickOnItem(i);
				ShadowLooper.idleMainLooper();
				// The full row text is returned, second line included, for callers that check it.
				return items.getItem(i).toString();
			}
		throw new AssertionError(label + " is not offered for " + key);
	}
}
