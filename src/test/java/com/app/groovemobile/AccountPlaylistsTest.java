/*
 * Drives MainActivity and SongsActivity by clicks to check account playlists, comparing three
 * views of them: the rows the playlist list shows (shown), the lists the account behind
 * host.media() holds (held), and the app's own playlist objects (local). Each test gets a fresh
 * AppHost in start and stops it in stop, and start waits for the API client to connect so logins
 * can go out. Results arrive after the clicks return, so most checks poll with AppHost.waitFor
 * instead of asserting at once.
 */
package com.app.groovemobile;

import static com.app.groovemobile.AccountTest.latestPopup;
import static com.app.groovemobile.AccountTest.logIn;
import static com.app.groovemobile.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.connection.ApiHandles;
import com.app.groovemobile.methods.GetUserPlaylists;
import com.galvetro.grooveshark.API.Functions.SearchArtist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Account playlists on the main screen: after login, create, rename, delete, add songs, sync. */
@RunWith(RobolectricTestRunner.class)
public class AccountPlaylistsTest {
	private AppHost host;
	private MainActivity activity;
	private View root;
	private ListView lists;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
		// open returns a controller; get yields the running activity, whose decor view holds every
		// view looked up later.
		activity = host.open(MainActivity.class, null).get();
		root = activity.getWindow().getDecorView();
		lists = (ListView) root.findViewById(R.id.lvLocalPlaylists);
		// Every test then starts with the client connected.
		AppHost.waitFor(() -> host.media().client.connected);
	}

	@After
	public void stop() {
		host.stop();
	}

	private void logInAs(String user, String password) throws Exception {
		logIn(activity, user, password);
		// The compact account panel shows once the login has synced the playlists.
		AppHost.waitFor(() -> ((TextView) root.findViewById(R.id.tvAccountNameCompact)).getText().toString().equals(user)
				&& root.findViewById(R.id.llAccountInfoHolderCompact).isShown());
	}

	/** The names and song counts the playlist list shows. */
	private String shown() {
		Adapter a = lists.getAdapter();
		StringBuilder b = new StringBuilder();
		// The null check makes a list without adapter yield an empty string, which the delete test
		// waits for.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// A fresh row is inflated for each index, so the texts read are what the adapter
			// binds, e.g. "Road trip (3 songs) Evening (2 songs)".
			View row = a.getView(i, null, lists);
			b.append(((TextView) row.findViewById(R.id.tvChild)).getText()).append(" (")
					.append(((TextView) row.findViewById(R.id.tvChildCount)).getText()).append(") ");
		}
		return b.toString().trim();
	}

	/** The stub's lists of the user, as "name: songIDs". */
	private String held(int user) {
		StringBuilder b = new StringBuilder();
		// Reads the account through host.media() directly, not through the app's screens, e.g.
		// "Weights: Run:" for two empty lists or "" for none.
		for (GetUserPlaylists.PlaylistResult pl : host.media().GetPlaylists(user).result.Playlists) {
			b.append(pl.Name).append(":");
			for (SearchArtist.SearchArtistResult s : host.media().GetPlaylistSongs(pl.PlaylistID).result.Songs)
				b.append(" ").append(s.SongID);
			b.append(" ");
		}
		return b.toString().trim();
	}

	private AwesomePlaylist local(String name) {
		// Returns the first app playlist with that name, or null, which the add test relies on
		// while the list is still missing.
		for (AwesomePlaylist pl : host.media().getPlaylists())
			if (pl.getName().equals(name))
				return pl;
		return null;
	}

	private void rowMenu(String name) {
		// Clicks the menu of every row whose playlist has that name; with the name absent nothing
		// is clicked and latestPopup keeps returning the previous popup.
		for (int i = 0; i < lists.getAdapter().getCount(); i++)
			if (((AwesomePlaylist) lists.getAdapter().getItem(i)).getName().equals(name))
				lists.getAdapter().getView(i, null, lists).findViewById(R.id.llMenu).performClick();
	}

	private void accountMenu(int item) {
		root.findViewById(R.id.imgAccountMenuCompact).performClick();
		latestPopup().getContentView().findViewById(item).performClick();
	}

	private void newList(String name) {
		// Expects the new list dialog to be the latest one, so callers must first click something
		// that opens it.
		Dialog d = ShadowDialog.getLatestDialog();
		type(d, R.id.txtNewList_Name, name);
		d.findViewById(R.id.btnNewList_Create).performClick();
	}

	/** Songs found by a search go to the queue; the queue toggle shows them. */
	private void queue(String query) throws Exception {
		ApiHandles api = host.media().client;
		// Searches through the client directly instead of the search screen, then queues every
		// result it found.
		api.Search(query, ApiHandles.SEARCH, null, 0, 0);
		host.media().addToQueue(new ArrayList<Song>(api.getSearchResults()));
		android.widget.ToggleButton queue = (android.widget.ToggleButton) root.findViewById(R.id.tgbQueue);
		// Unchecking first makes the click always leave the toggle checked, so the queue drawer
		// shows whatever state it had.
		queue.setChecked(false);
		queue.performClick();
		ListView q = (ListView) root.findViewById(R.id.QueueDrawerList);
		// Waits until the drawer lists every queued song; after queue("rain") and queue("drift")
		// row 0 holds song 1004 and row 1 song 1012, as the add tests show.
		AppHost.waitFor(() -> q.getAdapter() != null && q.getAdapter().getCount() == host.media().QueueSongs.size());
	}

	/** The queue song's menu, "Add to playlist". */
	private void addToPlaylist(int index) {
		ListView q = (ListView) root.findViewById(R.id.QueueDrawerList);
		q.getAdapter().getView(index, null, q).findViewById(R.id.imgMenu).performClick();
		// Opens a further popup, from which the tests choose the account or the device branch.
		latestPopup().getContentView().findViewById(R.id.mnuAddToPlaylist).performClick();
	}

	private void pick(String name) {
		ListView l = (ListView) latestPopup().getContentView().findViewById(R.id.lvPlaylists);
		// Items of this list are names, compared with equals; position and row ID are both passed
		// as i.
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			if (l.getAdapter().getItem(i).equals(name))
				l.performItemClick(null, i, i);
	}

	@Test
	public void accountPlaylistsAppearAfterLogin() throws Exception {
		logInAs("ann", "annpass1");
		AppHost.waitFor(() -> shown().equals("Road trip (3 songs) Evening (2 songs)"));
		// ann's account lists arrive with the account's playlist ID, 500 for Road trip, and with
		// their songs, Evening starting with song 1003.
		assertEquals(500, local("Road trip").getPlaylistID());
		assertEquals(1003, local("Evening").getSongs().get(0).getSongID());
	}

	@Test
	public void createRenameAndDeleteAccountPlaylists() throws Exception {
		logInAs("cy", "cypass333");
		accountMenu(R.id.mnuCreateNew);
		newList("Gym");
		AppHost.waitFor(() -> shown().equals("Gym (0 songs)"));
		accountMenu(R.id.mnuCreateNew);
		newList("Run");
		AppHost.waitFor(() -> shown().equals("Gym (0 songs) Run (0 songs)"));
		// cy is user 3 in the account data; both new lists exist there with no songs yet.
		assertEquals("Gym: Run:", held(3));
		// The list created later gets the larger ID.
		assertTrue(local("Run").getPlaylistID() > local("Gym").getPlaylistID());

		rowMenu("Gym");
		latestPopup().getContentView().findViewById(R.id.mnuRename).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		type(rename, R.id.txtRename_Name, "Weights");
		rename.findViewById(R.id.btnRename_Save).performClick();
		AppHost.waitFor(() -> shown().equals("Weights (0 songs) Run (0 songs)"));
		assertEquals("Weights: Run:", held(3));
		File saved = new File(activity.getFilesDir(), "local.cache");
		// local.cache is read as ISO-8859-1, which maps every byte to one character, so an ASCII
		// name stored in it is found by contains.
		AppHost.waitFor(() -> new String(Files.readAllBytes(saved.toPath()), "ISO-8859-1").contains("Weights"));

		rowMenu("Run");
		latestPopup().getContentView().findViewById(R.id.mnuDeleteList).performClick();
		latestPopup().getContentView().findViewById(R.id.btnQYes).performClick();
		AppHost.waitFor(() -> shown().equals("Weights (0 songs)"));
		assertEquals("Weights:", held(3));

		// A second delete asked before the first one's reply is shown removes its own list.
		accountMenu(R.id.mnuCreateNew);
		newList("Yoga");
		AppHost.waitFor(() -> shown().equals("Weights (0 songs) Yoga (0 songs)"));
		rowMenu("Weights");
		latestPopup().getContentView().findViewById(R.id.mnuDeleteList).performClick();
		latestPopup().getContentView().findViewById(R.id.btnQYes).performClick();
		// Waits on the account, not the screen, so Yoga's delete starts once Weights is gone there
		// but possibly before the app has reflected it.
		while (host.media().GetPlaylists(3).result.Playlists.length != 1)
			Thread.sleep(20);
		Thread.sleep(200);
		rowMenu("Yoga");
		latestPopup().getContentView().findViewById(R.id.mnuDeleteList).performClick();
		latestPopup().getContentView().findViewById(R.id.btnQYes).performClick();
		AppHost.waitFor(() -> shown().isEmpty());
		// Each delete removed its own list: neither the screen nor the account keeps one.
		assertEquals("", held(3));
	}

	@Test
	public void songsGoToAnAccountPlaylist() throws Exception {
		logInAs("cy", "cypass333");
		queue("rain");
		queue("drift");
		// Row 0, the rain song, goes to a new account list through the private branch of the
		// chooser.
		addToPlaylist(0);
		latestPopup().getContentView().findViewById(R.id.mnuAddToPrivate).performClick();
		latestPopup().getContentView().findViewById(R.id.btnAddTo_new).performClick();
		newList("Rainy");
		AppHost.waitFor(() -> held(3).equals("Rainy: 1004"));
		// After an add the app syncs the list back from the account, with the account's time.
		AppHost.waitFor(() -> local("Rainy") != null && local("Rainy").getGSModified() != 0);

		addToPlaylist(1);
		latestPopup().getContentView().findViewById(R.id.mnuAddToPrivate).performClick();
		pick("Rainy");
		// pick adds row 1 to the now existing Rainy; the account then holds both songs in the
		// order added.
		AppHost.waitFor(() -> held(3).equals("Rainy: 1004 1012"));
		AppHost.waitFor(() -> shown().equals("Rainy (2 songs)"));
	}

	/** Opened as the account playlist's menu opens it, a list loses the songs selected and removed. */
	@Test
	public void selectedSongsLeaveAnAccountPlaylist() throws Exception {
		logInAs("ann", "annpass1");
		AppHost.waitFor(() -> shown().equals("Road trip (3 songs) Evening (2 songs)"));
		// view_playlist_private takes the list's index in the app's playlist list, not its account
		// playlist ID.
		Intent open = new Intent(activity, SongsActivity.class).putExtra("UIndex", 0)
				.putExtra("view_playlist_private", host.media().getPlaylists().indexOf(local("Road trip")));
		SongsActivity songs = host.open(SongsActivity.class, open).get();
		ListView list = (ListView) songs.findViewById(R.id.list);
		// Waits for Road trip's three songs to be listed before using row 0.
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		SongsActivityTest.rowView(songs, 0, R.id.llMenu).performClick();
		SongsActivityTest.popup().findViewById(R.id.mnuActivateMultiSelect).performClick();
		// Only row 0 is checked, so just the first song is removed; the account then keeps 1011
		// and 1007, and Evening stays as it was.
		SongsActivityTest.rowView(songs, 0, R.id.ckbMultiSelect).performClick();
		SongsActivityTest.modeMenu(songs).findViewById(R.id.mnuRemoveFromPlaylist).performClick();
		AppHost.waitFor(() -> held(1).equals("Road trip: 1011 1007 Evening: 1003 1004"));
		AppHost.waitFor(() -> list.getAdapter().getCount() == 2);
	}

	@Test
	public void syncBringsLocalListsToTheAccount() throws Exception {
		// Before any login, a device list Mine is made with the rain song; cy's account has no
		// lists yet.
		queue("rain");
		addToPlaylist(0);
		latestPopup().getContentView().findViewById(R.id.btnAddTo_new).performClick();
		newList("Mine");
		AppHost.waitFor(() -> shown().equals("Mine (1 song)"));

		logInAs("cy", "cypass333");
		String outOfSync = activity.getString(R.string.loginOutOfSyncMsg);
		// Logging in with a device list the account lacks raises the out-of-sync alert; its
		// positive button starts the sync.
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& outOfSync.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits until the latest dialog is the sync dialog, which has a status text the alert
		// lacks.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.txtStatus) != null);
		Dialog syncing = ShadowDialog.getLatestDialog();
		AppHost.waitFor(() -> !syncing.isShowing());
		// The status text survives the dialog closing and still starts with "Status:".
		assertTrue(((TextView) syncing.findViewById(R.id.txtStatus)).getText().toString().startsWith("Status:"));
		AppHost.waitFor(() -> held(3).equals("Mine: 1004"));
		assertEquals("1", ((TextView) root.findViewById(R.id.tvPlaylistCount)).getText().toString());

		// a song added on the device goes to the account with the next sync
		queue("drift");
		addToPlaylist(1);
		// mnuAddToLocal adds to the device copy only; the account gets song 1012 from the sync
		// icon.
		latestPopup().getContentView().findViewById(R.id.mnuAddToLocal).performClick();
		pick("Mine");
		root.findViewById(R.id.imgSyncPlaylistCompact).performClick();
		AppHost.waitFor(() -> held(3).equals("Mine: 1004 1012"));
		// The device list now carries the ID of its account list.
		assertEquals(local("Mine").getPlaylistID(), host.media().GetPlaylists(3).result.Playlists[0].PlaylistID);
	}
}
