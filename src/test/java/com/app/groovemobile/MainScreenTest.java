/*
 * Drives the launcher's main screen through a fresh AppHost per test, each test opening
 * MainActivity with open and stopping the host afterwards. Menus and dialogs are read back through
 * Robolectric's latest-popup and latest-dialog records, so each tap must come right after the
 * click that showed its menu. Screens the activity starts are never opened here; the tests check
 * the intents it recorded instead. logIn and aboutShows are static so that other tests can reuse
 * them.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;
import com.app.groovemobile.views.SearchViewCustom;

import java.security.Permission;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The main screen as the launcher opens it: its drawers, menu, mini player, About and shut down. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private AppHost host;
	private MainActivity main;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
		main = open(host);
	}

	@After
	public void stop() {
		host.stop();
	}

	/**
	 * Returns only once the media side reports its client connected, so every test starts with the
	 * service bound.
	 */
	static MainActivity open(final AppHost host) throws Exception {
		MainActivity a = host.open(MainActivity.class, null).get();
		AppHost.waitFor(() -> host.media().client.connected);
		return a;
	}

	/** Draws frames while time passes, as the screen would: the drawers slide in while drawn. */
	static void settle(Activity a) {
		// Thirty frames 16 ms apart advance the main looper by 480 ms in all; the 320 by 480
		// bitmap just gives each draw a target.
		Bitmap frame = Bitmap.createBitmap(320, 480, Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 30; i++) {
			a.getWindow().getDecorView().draw(new Canvas(frame));
			ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Whichever popup window the application showed last; callers must show the menu first, or
	 * they get an older one.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Clicks the view of this id inside the last popup, such as an overflow entry.
	 */
	static void tap(int id) {
		popup().getContentView().findViewById(id).performClick();
	}

	/**
	 * Logs in through the overflow's login dialog.
	 */
	static void logIn(MainActivity a, final AppHost host, String name, String password) throws Exception {
		a.findViewById(R.id.action_settings).performClick();
		tap(R.id.mnuLogIn);
		Dialog login = ShadowDialog.getLatestDialog();
		((TextView) login.findViewById(R.id.txbLoginName)).setText(name);
		((TextView) login.findViewById(R.id.txbLoginPass)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		final View account = a.findViewById(R.id.llAccountInfoHolderCompact);
		// Returns only when the media side holds a nonzero user ID and the compact account panel
		// is on screen, so callers can rely on both.
		AppHost.waitFor(() -> host.media().getUserID() != 0 && account.isShown());
	}

	private void openLeftDrawer() {
		// The action bar's home button must open the start drawer once frames have been drawn.
		shadowOf(main).clickMenuItem(android.R.id.home);
		settle(main);
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
	}

	/**
	 * Taps a left drawer row and returns the next intent the screen started, or null if the row
	 * started none.
	 */
	private Intent pick(int position) {
		openLeftDrawer();
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// The position doubles as the row's id.
		drawer.performItemClick(drawer.getChildAt(position), position, position);
		settle(main);
		// The drawer must close again after a pick.
		assertFalse(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void theMainScreenOpensWithItsMiniPlayerMenuAndDrawers() throws Exception {
		// The screen hands the media side the test server's address.
		assertEquals(host.maker.address(), host.media().IP);
		// With no song loaded, the mini player shows these placeholders.
		assertEquals("Not Playing", ((TextView) main.findViewById(R.id.tvMediaTitleList)).getText().toString());
		assertEquals("No song loaded", ((TextView) main.findViewById(R.id.tvMediaArtistList)).getText().toString());
		assertEquals("0:00/0:00", ((TextView) main.findViewById(R.id.tvMediaPosAndDurList)).getText().toString());
		main.findViewById(R.id.llMiniPlayer).performClick();
		assertEquals(PlayerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// The cast button is given the service's route selector.
		CustomMediaRouteActionProvider cast = (CustomMediaRouteActionProvider) MenuItemCompat
				.getActionProvider(shadowOf(main).getOptionsMenu().findItem(R.id.media_route_menu_item));
		assertEquals(host.media().getCastMediaRouteSelector(), cast.getRouteSelector());

		// The queue button slides in the right drawer.
		main.findViewById(R.id.action_rightToggle).performClick();
		settle(main);
		assertTrue(((DrawerLayout) main.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.END));

		// A search opens the songs screen with the query.
		((SearchViewCustom) main.findViewById(R.id.action_search)).setQuery("Afterglow", true);
		Intent search = shadowOf(main).getNextStartedActivity();
		assertEquals(SongsActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("Afterglow", search.getStringExtra("search_query"));

		// The overflow's Settings opens the settings for a result.
		main.findViewById(R.id.action_settings).performClick();
		tap(R.id.mnuSettings);
		// Settings is started for a result, so it sits in the for-result record, whose intent also
		// carries the server address as the ip extra.
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PreferencesActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(host.maker.address(), settings.intent.getStringExtra("ip"));
	}

	@Test
	public void theLeftDrawerGoesToPlayerSearchPlaylistsSettingsAndAbout() throws Exception {
		// Rows 0 to 4 are Player, Search, Playlists, Settings and About; Search opens the songs
		// screen without a query.
		assertEquals(PlayerActivity.class.getName(), pick(0).getComponent().getClassName());
		Intent search = pick(1);
		assertEquals(SongsActivity.class.getName(), search.getComponent().getClassName());
		assertFalse(search.hasExtra("search_query"));
		pick(3);
		// pick's return value is not used; the for-result record holds the settings launch with
		// request code 0.
		ShadowActivity.IntentForResult settings = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(PreferencesActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(0, settings.requestCode);
		pick(4);
		aboutShows(main);

		// Playlists shows them afresh on the same screen: the account panel stays.
		logIn(main, host, "cy", "cypass333");
		pick(2);
		assertTrue(main.findViewById(R.id.llAccountInfoHolderCompact).isShown());
	}

	@Test
	public void aRadioStationNamesTheScreenOnceTheDrawerCloses() throws Exception {
		main.findViewById(R.id.action_rightToggle).performClick();
		settle(main);
		// tgbRadio turns the right drawer from the queue to the radio stations.
		main.findViewById(R.id.tgbRadio).performClick();
		final ListView stations = (ListView) main.findViewById(R.id.RadioChannel_drawer);
		// The drawer shows placeholder names until the stations come.
		AppHost.waitFor(() -> stations.getChildCount() > 0 && stations.getChildAt(0).findViewById(R.id.tbRadioName) != null);
		String station = ((TextView) stations.getChildAt(0).findViewById(R.id.tbRadioName)).getText().toString();
		stations.performItemClick(stations.getChildAt(0), 0, 0);
		// While the drawer stays open, picking a station leaves the title as it was.
		assertEquals("GrooveMobile", main.getSupportActionBar().getTitle());

		// Closing the drawer with the same toggle is what puts the station's name in the title.
		main.findViewById(R.id.action_rightToggle).performClick();
		settle(main);
		assertEquals(station, main.getSupportActionBar().getTitle());
	}

	@Test
	public void aboutTellsWhatTheAppDoes() {
		main.findViewById(R.id.action_settings).performClick();
		tap(R.id.mnuAbout);
		aboutShows(main);
	}

	/** The About dialog shows, telling what the app does. */
	public static void aboutShows(Context c) {
		// Reads the last AlertDialog shown, so callers must have opened About just before.
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(about.isShowing());
		assertEquals(c.getString(R.string.aboutApp), shadowOf(about).getMessage().toString());
	}

	@Test
	public void shutDownGoesHomeAndEndsTheProcess() {
		main.findViewById(R.id.action_settings).performClick();
		// System.exit would end the test JVM, so it is trapped. The replacement manager allows
		// every permission and turns checkExit into an exception carrying the status. The finally
		// puts back the previous manager even if the tap throws something else.
		SecurityManager system = System.getSecurityManager();
		String exit = null;
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tap(R.id.mnuShutDown);
		} catch (SecurityException e) {
			exit = e.getMessage();
		} finally {
			System.setSecurityManager(system);
		}
		// checkExit saw status 0, the only proof that the tap tried to exit.
		assertEquals("exit 0", exit);
		// The home intent is started from the media side, not from the activity.
		Intent home = shadowOf(host.media()).getNextStartedActivity();
		assertNotNull(home);
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
