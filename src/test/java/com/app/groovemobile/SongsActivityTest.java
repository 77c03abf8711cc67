/*
 * Tests the songs screen as the user reaches it: by the main screen's drawer search entry, by a
 * search typed on either screen, by suggestions, by the overflow menu and by tapping a saved
 * playlist. Every test starts the host, opens the main screen and waits for the media service's
 * client to connect; the player is set to stay preparing so playback is checked only as far as the
 * service choosing a song. Helpers tap real views, idle the main looper and read rows straight
 * from the list adapter, so assertions follow what the screen shows. The main screen's controller
 * is paused and restarted around the songs screen as the system would when one covers the other.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.support.v4.view.MenuItemCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.ListView;

import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.GetAutoCompleteEx;
import com.app.groovemobile.services.MediaService;
import com.app.groovemobile.views.SearchViewCustom;
import com.app.groovemobile.views.TouchListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The songs screen as the app opens it: from the main screen's drawer, search, and playlists. */
@RunWith(RobolectricTestRunner.class)
public class SongsActivityTest {
	private AppHost host;
	/**
	 * Kept as a controller so tests can pause, stop and restart the main screen around the songs
	 * screens they open.
	 */
	private ActivityController<MainActivity> main;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
		main = host.open(MainActivity.class, null);
		// Searches and playlists go through the media service, so nothing is driven until its
		// client has connected.
		AppHost.waitFor(() -> host.media().client.connected);
		// The player takes any stream and stays preparing, where this screen's part ends.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, -1));
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void aSubmittedSearchShowsTheMatchingSongsAndAnEmptyOneNothingNew() throws Exception {
		SongsActivity songs = searchScreen();
		((ListView) songs.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		// Row 4 of this screen's drawer is About, checked with the main screen test's helper.
		MainScreenTest.aboutShows(songs);
		search(songs, "midnight");
		// A submitted search lists the matching songs in server order and sets the action bar
		// title to the query.
		assertEquals("[Midnight Ferry, Blue Midnight]", rows(songs).toString());
		assertEquals("midnight", songs.getSupportActionBar().getTitle());

		// An empty query starts no search: the loading flag stays false and the earlier rows and
		// title stay as they were.
		search(songs, "");
		ShadowLooper.idleMainLooper();
		assertFalse(host.media().isLoadingSearch);
		assertEquals("[Midnight Ferry, Blue Midnight]", rows(songs).toString());
	}

	@Test
	public void suggestionsOpenAnAlbumAnArtistOrASong() throws Exception {
		SongsActivity songs = searchScreen();
		// The suggestion list mixes section headers and items, so for harbo position 1 is the
		// album and position 3 is the artist.
		assertEquals("[Albums, Harbour Lights, Artists, Velvet Harbor, Songs]", suggestions(songs, "harbo").toString());
		// Picking the album loads its three songs into this screen rather than starting a new one.
		pickSuggestion(1);
		AppHost.waitFor(() -> rows(songs).size() > 0);
		assertEquals("[Midnight Ferry, Paper Boats, Lanterns Home]", rows(songs).toString());

		suggestions(songs, "harbo");
		pickSuggestion(3);
		// Picking an artist starts the artist screen with the artist's name and id as extras, here
		// 13.
		Intent artist = shadowOf(songs).getNextStartedActivity();
		assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals("Velvet Harbor", artist.getStringExtra("artist_name"));
		assertEquals(13, artist.getIntExtra("artist_id", 0));

		assertEquals("[Albums, Artists, Songs, Paper Boats]", suggestions(songs, "paper").toString());
		// For paper the only song sits at position 3, after the three headers, and picking it
		// lists just that song.
		pickSuggestion(3);
		AppHost.waitFor(() -> rows(songs).equals(List.of("Paper Boats")));
		list(songs).performItemClick(null, 0, 0);
		assertPlaying("Paper Boats");
	}

	@Test
	public void popularSongsFromTheOverflowMenu() throws Exception {
		SongsActivity songs = searchScreen();
		songs.findViewById(R.id.action_settings).performClick();
		popup().findViewById(R.id.mnuGetPopular).performClick();
		AppHost.waitFor(() -> rows(songs).size() > 0);
		// The popular list holds 13 songs; only the first three are checked for order.
		assertEquals(13, rows(songs).size());
		assertEquals("[Midnight Ferry, Blue Midnight, Circuit Garden]", rows(songs).subList(0, 3).toString());
		// Closed, the screen lets go of the media service.
		Object fragment = songs.getSupportFragmentManager().getFragments().get(0);
		// The fragment is taken before closing so its unbinding can be checked once the activity
		// is gone.
		host.close(songs);
		assertTrue(AppHost.unbound(fragment));
	}

	@Test
	public void aSearchFromTheMainScreenThenASecondWhileTheSongsScreenIsOpen() throws Exception {
		search(main.get(), "midnight");
		// A search on the main screen only starts the songs screen, whose intent carries the
		// query.
		Intent first = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		ActivityController<SongsActivity> songs = host.open(SongsActivity.class, first);
		AppHost.waitFor(() -> rows(songs.get()).size() > 0);
		assertEquals("[Midnight Ferry, Blue Midnight]", rows(songs.get()).toString());

		songs.pause().stop();
		main.restart().resume();
		search(main.get(), "rain");
		Intent second = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		// A second search reaches the songs screen already open through onNewIntent, and the list
		// and title must switch to the new query.
		songs.restart().newIntent(second).resume();
		AppHost.waitFor(() -> rows(songs.get()).equals(List.of("Slow Rain")));
		assertEquals("rain", songs.get().getSupportActionBar().getTitle());
	}

	@Test
	public void selectedSongsGoToTheQueueAndANewPlaylistThatOpensFromTheMainScreen() throws Exception {
		SongsActivity songs = searchScreen();
		search(songs, "midnight");
		// Multi-select is turned on from a row's menu, then the two rows are checked with their
		// boxes.
		rowView(songs, 0, R.id.llMenu).performClick();
		popup().findViewById(R.id.mnuActivateMultiSelect).performClick();
		rowView(songs, 0, R.id.ckbMultiSelect).performClick();
		rowView(songs, 1, R.id.ckbMultiSelect).performClick();
		modeMenu(songs).findViewById(R.id.mnuAddToQueue).performClick();
		assertEquals("[Midnight Ferry, Blue Midnight]", titles(host.media().QueueSongs).toString());

		// Select all takes every row, here the two search results, and the new playlist gets them
		// in list order.
		modeMenu(songs).findViewById(R.id.mnuSelectAll).performClick();
		modeMenu(songs).findViewById(R.id.mnuAddToPlaylist).performClick();
		newPlaylist("Night");
		// A newly created playlist is the last one the media service holds.
		AwesomePlaylist night = host.media().getPlaylists().get(host.media().getPlaylists().size() - 1);
		assertEquals("Night", night.getName());
		assertEquals("[Midnight Ferry, Blue Midnight]", titles(night.getSongs()).toString());

		SongsActivity opened = openFromMainScreen("Night");
		assertEquals("[Midnight Ferry, Blue Midnight]", rows(opened).toString());
	}

	@Test
	public void anOpenedPlaylistIsReorderedByDraggingAndSongsAreRemovedFromIt() throws Exception {
		SongsActivity songs = searchScreen();
		suggestions(songs, "harbo");
		pickSuggestion(1);
		// Waits for all three album songs so select all picks up each of them.
		AppHost.waitFor(() -> rows(songs).size() == 3);
		rowView(songs, 0, R.id.llMenu).performClick();
		popup().findViewById(R.id.mnuActivateMultiSelect).performClick();
		modeMenu(songs).findViewById(R.id.mnuSelectAll).performClick();
		modeMenu(songs).findViewById(R.id.mnuAddToPlaylist).performClick();
		newPlaylist("Harbour");
		SongsActivity opened = openFromMainScreen("Harbour");

		opened.findViewById(R.id.action_settings).performClick();
		// The reorder entry turns on dragging; the looper is idled so the list shows its grabbers
		// before the drag.
		popup().findViewById(R.id.mnuReorder).performClick();
		ShadowLooper.idleMainLooper();
		// Dragging row 0 onto row 2 moves Midnight Ferry from the top to the bottom and shifts the
		// other two up.
		drag(list(opened), 0, 2);
		assertEquals("[Paper Boats, Lanterns Home, Midnight Ferry]", rows(opened).toString());

		rowView(opened, 0, R.id.llMenu).performClick();
		popup().findViewById(R.id.mnuActivateMultiSelect).performClick();
		rowView(opened, 1, R.id.ckbMultiSelect).performClick();
		// Row 1, Lanterns Home, is removed, and reopening the playlist from the main screen shows
		// the removal was saved.
		modeMenu(opened).findViewById(R.id.mnuRemoveFromPlaylist).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("[Paper Boats, Midnight Ferry]", rows(opened).toString());
		assertEquals("[Paper Boats, Midnight Ferry]", rows(openFromMainScreen("Harbour")).toString());

		// Recreated, as on turning the device, the screen still gives Back to the list first.
		SongsFragment f = (SongsFragment) opened.getSupportFragmentManager().getFragments().get(0);
		opened.recreate();
		ShadowLooper.idleMainLooper();
		// The fragment from before the recreate is asked for its activity to reach the new screen.
		SongsActivity again = (SongsActivity) f.getActivity();
		again.findViewById(R.id.action_settings).performClick();
		popup().findViewById(R.id.mnuReorder).performClick();
		// With reorder on, Back is taken by the screen to turn reorder off, so onKeyDown returns
		// true and the list stops reorganising.
		assertTrue(again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(((TouchListView) list(again)).getIsReorganizeEnabled());
	}

	@Test
	public void theSongRowMenuQueuesAddsToAPlaylistOpensTheArtistAndPlays() throws Exception {
		SongsActivity songs = searchScreen();
		search(songs, "midnight");
		rowView(songs, 1, R.id.llMenu).performClick();
		popup().findViewById(R.id.mnuAddToQueue).performClick();
		// The row menu queues only that one song, Blue Midnight.
		assertEquals("[Blue Midnight]", titles(host.media().QueueSongs).toString());

		rowView(songs, 1, R.id.llMenu).performClick();
		popup().findViewById(R.id.mnuAddToPlaylist).performClick();
		// The add-to chooser's new button opens the naming popup, so newPlaylist finds it already
		// open.
		popup().findViewById(R.id.btnAddTo_new).performClick();
		newPlaylist("Mine");
		rowView(songs, 0, R.id.llMenu).performClick();
		popup().findViewById(R.id.mnuAddToPlaylist).performClick();
		ListView lists = (ListView) popup().findViewById(R.id.lvPlaylists);
		// The newest playlist is the last row of the chooser, so row 0's song is added after Blue
		// Midnight.
		lists.performItemClick(null, lists.getCount() - 1, 0);
		AwesomePlaylist mine = host.media().getPlaylists().get(host.media().getPlaylists().size() - 1);
		assertEquals("[Blue Midnight, Midnight Ferry]", titles(mine.getSongs()).toString());

		rowView(songs, 0, R.id.llMenu).performClick();
		popup().findViewById(R.id.mnuMoreFromArtist).performClick();
		Intent artist = shadowOf(songs).getNextStartedActivity();
		assertEquals(ArtistActivity.class.getName(), artist.getComponent().getClassName());
		assertEquals("Northern Lanterns", artist.getStringExtra("artist_name"));
		// Row 0's artist is Northern Lanterns with id 10, passed as extras to the artist screen.
		assertEquals(10, artist.getIntExtra("artist_id", 0));

		rowView(songs, 0, R.id.llMenu).performClick();
		popup().findViewById(R.id.mnuPlaySong).performClick();
		assertPlaying("Midnight Ferry");
	}

	// ---- driving the screens as a user ----

	/** The drawer's "Search" on the main screen opens the songs screen. */
	private SongsActivity searchScreen() throws Exception {
		((ListView) main.get().findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		// Drawer row 1 on the main screen is the search entry, and only its intent is recorded, so
		// the host opens it.
		Intent i = shadowOf(main.get()).getNextStartedActivity();
		main.pause().stop();
		SongsActivity songs = host.open(SongsActivity.class, i).get();
		// The header progress goes GONE once the screen has finished its first load.
		AppHost.waitFor(() -> songs.findViewById(R.id.linlaHeaderProgress).getVisibility() == View.GONE);
		return songs;
	}

	/** Back on the main screen, a tap on the playlist's row opens it on a songs screen. */
	private SongsActivity openFromMainScreen(String name) throws Exception {
		// Pending work from the songs screen, such as a playlist save, runs before the main screen
		// comes back.
		ShadowLooper.idleMainLooper();
		main.restart().resume();
		ListView lists = (ListView) main.get().findViewById(R.id.lvLocalPlaylists);
		int row = 0;
		// The main screen's playlist rows are matched by the order the media service holds them
		// in; a name not there ends in an index error.
		while (!name.equals(host.media().getPlaylists().get(row).getName()))
			row++;
		lists.performItemClick(null, row, row);
		Intent i = shadowOf(main.get()).getNextStartedActivity();
		// The main screen is stopped as it would be under the new songs screen.
		main.pause().stop();
		SongsActivity opened = host.open(SongsActivity.class, i).get();
		AppHost.waitFor(() -> rows(opened).size() > 0);
		return opened;
	}

	private static SearchViewCustom searchView(Activity a) {
		return (SearchViewCustom) a.findViewById(R.id.action_search);
	}

	/** Opens the search view, types the text and presses the keyboard's search key. */
	private static void search(Activity a, String text) throws Exception {
		SearchViewCustom s = searchView(a);
		// Child 0 is the query field and child 1 the button that expands the view, pressed only
		// when the field is hidden.
		EditText query = (EditText) s.getChildAt(0);
		if (query.getVisibility() != View.VISIBLE)
			s.getChildAt(1).performClick();
		// The adapter in place before typing is kept so a new one can be told apart when
		// suggestions arrive.
		ListAdapter before = s.getSuggestionsAdapter();
		query.setText(text);
		query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Only a non-empty search on the songs screen shows the header progress, so waiting for it
		// to hide is skipped for empty queries and on the main screen.
		if (text.length() > 0 && a instanceof SongsActivity)
			AppHost.waitFor(() -> !((SongsActivity) a).findViewById(R.id.linlaHeaderProgress).isShown());
		// The songs screen's suggestions for the typed text come on their own thread, and drop
		// down over the screen when they do.
		if (text.length() > 3 && a instanceof SongsActivity)
			AppHost.waitFor(() -> s.getSuggestionsAdapter() != before);
	}

	/** Types into the search view and returns the suggestions that drop down. */
	private static List<String> suggestions(Activity a, String text) throws Exception {
		SearchViewCustom s = searchView(a);
		EditText query = (EditText) s.getChildAt(0);
		if (query.getVisibility() != View.VISIBLE)
			s.getChildAt(1).performClick();
		ListAdapter before = s.getSuggestionsAdapter();
		query.setText(text);
		// Waits for both a new adapter and its popup showing, since the list is read only after
		// the dropdown opens.
		AppHost.waitFor(() -> s.getSuggestionsAdapter() != before && suggestionList().isShowing());
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < s.getSuggestionsAdapter().getCount(); i++)
			names.add(((GetAutoCompleteEx.getAutoCompleteBase) s.getSuggestionsAdapter().getItem(i)).Name);
		return names;
	}

	private static ListPopupWindow suggestionList() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestListPopupWindow();
	}

	private static void pickSuggestion(int position) {
		// The tap goes to the latest list popup, which is the suggestion dropdown opened last.
		suggestionList().performItemClick(position);
		ShadowLooper.idleMainLooper();
	}

	static View popup() {
		// Idling first lets a popup posted by the last click appear before the latest one is
		// taken.
		ShadowLooper.idleMainLooper();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Names the new playlist and creates it. */
	private static void newPlaylist(String name) {
		View p = popup();
		// From the add-to chooser, its new button must be pressed first to reach the naming popup;
		// when that popup is already open it is used as it is.
		if (p.findViewById(R.id.btnAddTo_new) != null) {
			p.findViewById(R.id.btnAddTo_new).performClick();
			p = popup();
		}
		((EditText) p.findViewById(R.id.txtNewList_Name)).setText(name);
		p.findViewById(R.id.btnNewList_Create).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The popup the action mode's menu button opens. */
	static View modeMenu(SongsActivity a) {
		SongsFragment f = (SongsFragment) a.getSupportFragmentManager().getFragments().get(0);
		// The action mode's first menu item has an action view, the button that opens the mode's
		// popup menu.
		View button = MenuItemCompat.getActionView(f.mMode.getMenu().getItem(0));
		button.performClick();
		return popup();
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	static View rowView(Activity a, int row, int id) {
		ShadowLooper.idleMainLooper();
		// getChildAt counts only the views on screen, so the row's position is offset by the first
		// visible position; idling first makes the list lay out its rows.
		return list(a).getChildAt(row - list(a).getFirstVisiblePosition()).findViewById(id);
	}

	private static List<String> rows(Activity a) {
		List<String> titles = new ArrayList<String>();
		ListAdapter adapter = list(a).getAdapter();
		// The adapter is null before the first load, giving an empty list that waitFor can keep
		// polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(((Song) adapter.getItem(i)).getTitle());
		return titles;
	}

	private static List<String> titles(List<Song> songs) {
		List<String> titles = new ArrayList<String>();
		for (Song s : songs)
			titles.add(s.getTitle());
		return titles;
	}

	/** The service holds the song and has handed the player the stream it asked the music service for. */
	private void assertPlaying(String title) throws Exception {
		// Preparing is as far as playback goes here, because the setup's player never finishes
		// preparing.
		AppHost.waitFor(() -> host.media().getState() == MediaService.State.Preparing);
		assertEquals(title, host.media().CurrentSong.getTitle());
	}

	/** Presses row from's grabber, moves to the middle of row to, lets go. */
	private static void drag(ListView list, int from, int to) {
		View row = list.getChildAt(from);
		View grabber = row.findViewById(R.id.imgReorder);
		// The grabber's bounds are moved into the list's coordinates so the touch lands on it, 5
		// px in from its left edge.
		Rect r = new Rect(0, 0, grabber.getWidth(), grabber.getHeight());
		list.offsetDescendantRectToMyCoords(grabber, r);
		float x = r.left + 5, y = row.getTop() + row.getHeight() / 2f;
		// The target is the middle of the destination row, measured with the source row's height,
		// which assumes rows of equal height.
		float toY = list.getChildAt(to).getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down, a move halfway, a move to the target and up, all stamped with one time, make a
		// plain drag the list can follow step by step.
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, (y + toY) / 2 },
				{ MotionEvent.ACTION_MOVE, toY }, { MotionEvent.ACTION_UP, toY } }) {
			MotionEvent m = MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0);
			list.dispatchTouchEvent(m);
			m.recycle();
		}
		// Idling runs what the drop posted, so the adapter shows the new order when the caller
		// reads it.
		ShadowLooper.idleMainLooper();
	}
}
