/*
 * Tests the main screen's local playlists from user actions down to the file the app saves them
 * in. Helpers write Java-serialised lists as the app's cache, read back the saved AwesomePlaylist
 * list, and set private fields of older playlist classes by reflection. Opening, settling and
 * popup taps come from MainScreenTest. Each test starts a fresh host with no cache, a saved
 * AwesomePlaylist list, or lists of the older Playlist or ExpandListChild and Songs classes, then
 * checks the rows shown, the service's state and the file.
 */
package com.app.groovemobile;

import static com.app.groovemobile.MainScreenTest.open;
import static com.app.groovemobile.MainScreenTest.popup;
import static com.app.groovemobile.MainScreenTest.settle;
import static com.app.groovemobile.MainScreenTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.Playlist;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.services.MediaService;
import com.galvetro.grooveshark.API.Functions.SearchArtist;
import com.groove.mobile.classes.ExpandListChild;
import com.groove.mobile.classes.Songs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The local playlists of the main screen: create, rename, open, delete, play, queue, reorder, import. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlaylistsTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
	}

	@After
	public void stop() {
		host.stop();
	}

	private static File saved() {
		// The cache in the app's files directory, read and written by the tests below.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "local.cache");
	}

	private static void write(File f, Object o) throws Exception {
		// Creates the folders first, which the external storage path used below needs.
		f.getParentFile().mkdirs();
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
			out.writeObject(o);
		}
	}

	/** The playlists the app saved, or an empty list while none (or only the old format) is there. */
	@SuppressWarnings("unchecked")
	private static List<AwesomePlaylist> read() {
		// Any failure, such as a missing or half-written file, reads as an empty list, as does any
		// element that is not an AwesomePlaylist, so waitFor keeps polling.
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(saved()))) {
			List<Object> lists = (List<Object>) in.readObject();
			for (Object o : lists)
				if (!(o instanceof AwesomePlaylist))
					return new ArrayList<AwesomePlaylist>();
			// The double cast is needed because a List<Object> cannot be cast straight to
			// List<AwesomePlaylist>.
			return (List<AwesomePlaylist>) (List<?>) lists;
		} catch (Exception e) {
			return new ArrayList<AwesomePlaylist>();
		}
	}

	/** Sets a field of the old formats, which have getters only. */
	private static <T> T with(T o, String field, Object value) throws Exception {
		// getDeclaredField looks only at the object's own class, so the field must be declared
		// there, not inherited.
		Field f = o.getClass().getDeclaredField(field);
		f.setAccessible(true);
		f.set(o, value);
		return o;
	}

	private static Song song(int id, String title) {
		Song s = new Song();
		s.setSongID(id);
		s.setTitle(title);
		return s;
	}

	/** A playlist saved by an earlier run of the app. */
	private static void savedPlaylist(String name, Song... songs) throws Exception {
		AwesomePlaylist pl = new AwesomePlaylist();
		pl.setName(name);
		// The tag "local" is the one the converted cache test expects a local playlist to keep.
		pl.setTag("local");
		pl.setSongs(new ArrayList<Song>(Arrays.asList(songs)));
		// Replaces the whole file with a list of this one playlist.
		write(saved(), new ArrayList<AwesomePlaylist>(Arrays.asList(pl)));
	}

	private static List<String> rows(MainActivity a) {
		// Settling first lays out the rows; each is read as "name (count)", e.g. "Mix (2 songs)".
		settle(a);
		ListView list = (ListView) a.findViewById(R.id.lvLocalPlaylists);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++)
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvChild)).getText() + " ("
					+ ((TextView) list.getChildAt(i).findViewById(R.id.tvChildCount)).getText() + ")");
		return names;
	}

	private static void rowMenu(MainActivity a, int row, int item) {
		((ListView) a.findViewById(R.id.lvLocalPlaylists)).getChildAt(row).findViewById(R.id.llMenu).performClick();
		tap(item);
	}

	private static List<String> titles(List<Song> songs) {
		List<String> t = new ArrayList<String>();
		for (Song s : songs)
			t.add(s.getTitle());
		return t;
	}

	/** From the right drawer: a radio song's menu, Add to playlist, New playlist, named. */
	private void newPlaylist(MainActivity a, String name) throws Exception {
		a.findViewById(R.id.action_rightToggle).performClick();
		settle(a);
		final ListView songs = (ListView) a.findViewById(R.id.RadioQueue_drawer);
		// On the first call the radio queue has no adapter: the radio tab is chosen, the first
		// station picked and its songs awaited; later calls reuse that queue.
		if (songs.getAdapter() == null) {
			a.findViewById(R.id.tgbRadio).performClick();
			final ListView stations = (ListView) a.findViewById(R.id.RadioChannel_drawer);
			// The drawer shows placeholder names until the stations come.
			AppHost.waitFor(() -> stations.getChildCount() > 0 && stations.getChildAt(0).findViewById(R.id.tbRadioName) != null);
			stations.performItemClick(stations.getChildAt(0), 0, 0);
			AppHost.waitFor(() -> songs.getChildCount() > 0);
		}
		// The first radio song goes through Add to playlist and New playlist into the name dialog;
		// the right drawer is then closed again.
		songs.getChildAt(0).findViewById(R.id.imgMenu).performClick();
		tap(R.id.mnuAddToPlaylist);
		tap(R.id.btnAddTo_new);
		Dialog named = ShadowDialog.getLatestDialog();
		((TextView) named.findViewById(R.id.txtNewList_Name)).setText(name);
		named.findViewById(R.id.btnNewList_Create).performClick();
		a.findViewById(R.id.action_rightToggle).performClick();
		settle(a);
	}

	@Test
	public void aNewUserCreatesRenamesOpensAndDeletesPlaylists() throws Exception {
		MainActivity main = open(host);
		newPlaylist(main, "Road");
		// An empty name is accepted and shows as " (1 song)".
		newPlaylist(main, "");
		newPlaylist(main, "Home");
		// The radio's first visible song, which each new playlist holds and the opened playlist
		// must show.
		String song = host.media().RadioVisibleSongs.get(0).getTitle();
		assertEquals(Arrays.asList("Road (1 song)", " (1 song)", "Home (1 song)"), rows(main));

		// Rename and delete are offered to a logged-in user.
		MainScreenTest.logIn(main, host, "cy", "cypass333");
		rowMenu(main, 0, R.id.mnuRename);
		Dialog rename = ShadowDialog.getLatestDialog();
		((TextView) rename.findViewById(R.id.txtRename_Name)).setText("Trip");
		rename.findViewById(R.id.btnRename_Save).performClick();
		// Row 2 is "Home"; the confirmation's Yes deletes it.
		rowMenu(main, 2, R.id.mnuDeleteList);
		tap(R.id.btnQYes);
		assertEquals(Arrays.asList("Trip (1 song)", " (1 song)"), rows(main));

		ListView list = (ListView) main.findViewById(R.id.lvLocalPlaylists);
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent open = shadowOf(main).getNextStartedActivity();
		// The playlist is passed to the songs screen by its row index, 0 here.
		assertEquals(0, open.getIntExtra("view_playlist", -1));
		SongsActivity songs = host.open(SongsActivity.class, open).get();
		final ListView shown = (ListView) songs.findViewById(R.id.list);
		AppHost.waitFor(() -> shown.getChildCount() == 1);
		assertEquals(song, ((TextView) shown.getChildAt(0).findViewById(R.id.tvTitle)).getText().toString());
	}

	@Test
	public void playAndQueueHandThePlaylistToTheService() throws Exception {
		savedPlaylist("Mix", song(1000, "First"), song(1003, "Second"));
		MainActivity main = open(host);
		assertEquals(Arrays.asList("Mix (2 songs)"), rows(main));
		MediaService media = host.media();

		// Play list is expected to fill the service's playlist songs, start the first one, switch
		// the play type and check the playlist toggle.
		rowMenu(main, 0, R.id.mnuPlay_List);
		assertEquals(Arrays.asList("First", "Second"), titles(media.PlaylistSongs));
		assertEquals("First", media.CurrentSong.getTitle());
		assertEquals(MediaService.PlayType.Playlist, media.getPlayType());
		assertTrue(((ToggleButton) main.findViewById(R.id.tgbPlaylist)).isChecked());

		// Adding the list to the queue is expected to append both songs in order.
		rowMenu(main, 0, R.id.mnuAddListToQueue);
		assertEquals(Arrays.asList("First", "Second"), titles(media.QueueSongs));
	}

	@Test
	public void aSongDraggedInAnOpenPlaylistKeepsItsNewPlace() throws Exception {
		savedPlaylist("Mix", song(1000, "A"), song(1003, "B"), song(1004, "C"));
		MainActivity main = open(host);
		rows(main);
		ListView list = (ListView) main.findViewById(R.id.lvLocalPlaylists);
		list.performItemClick(list.getChildAt(0), 0, 0);
		SongsActivity songs = host.open(SongsActivity.class, shadowOf(main).getNextStartedActivity()).get();
		final ListView shown = (ListView) songs.findViewById(R.id.list);
		AppHost.waitFor(() -> shown.getChildCount() == 3);

		songs.findViewById(R.id.action_settings).performClick();
		tap(R.id.mnuReorder);
		settle(songs);
		// The drag starts at the first row's grabber, converted into list coordinates, and ends at
		// the middle of the third row, so A is expected to land last: B, C, A.
		View grabber = shown.getChildAt(0).findViewById(R.id.imgReorder);
		Rect r = new Rect(0, 0, grabber.getWidth(), grabber.getHeight());
		shown.offsetDescendantRectToMyCoords(grabber, r);
		float toY = shown.getChildAt(2).getTop() + shown.getChildAt(2).getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, r.centerX(), toY, 0));
		shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, r.centerX(), toY, 0));

		AppHost.waitFor(() -> {
			// Read once: a file the app is writing reads as no playlists.
			List<AwesomePlaylist> saved = read();
			return saved.size() == 1 && titles(saved.get(0).getSongs()).equals(Arrays.asList("B", "C", "A"));
		});
	}

	@Test
	public void theOldAppsPlaylistsAreTakenOverOnFirstStart() throws Exception {
		// Two older-format songs plus search results; the asserts expect mLenght to become the
		// artist name, mGenre the album name, mRate the album id, SongID the song id, and TrackNum
		// "3" to become 3 while "x" becomes 0.
		ArrayList<Songs> old = new ArrayList<Songs>();
		SearchArtist.SearchArtistResult[] results = new SearchArtist.SearchArtistResult[2];
		for (int i = 0; i < 2; i++) {
			old.add(with(with(with(with(with(new Songs(), "mTitle", "Song " + i), "mLenght", "Artist " + i),
					"mGenre", "Album " + i), "mRate", 300 + i), "mYear", "2001"));
			results[i] = new SearchArtist.SearchArtistResult();
			results[i].SongID = 1000 + i;
			results[i].ArtistID = 7;
			results[i].TrackNum = i == 0 ? "3" : "x";
		}
		ExpandListChild list = with(with(with(with(new ExpandListChild(), "mName", "Old faves"), "mTag", "local"),
				"mSongs", old), "mResults", results);
		// This cache sits on external storage, not in the files directory; once the app has
		// started, the new-format file appears, and the wait polls for it.
		write(new File(Environment.getExternalStorageDirectory(), "grooveMobile/cashe/local.cache"),
				new ArrayList<ExpandListChild>(Arrays.asList(list)));

		MainActivity main = open(host);
		AppHost.waitFor(() -> read().size() == 1);
		assertEquals(Arrays.asList("Old faves (2 songs)"), rows(main));
		Song first = host.media().getPlaylists().get(0).getSongs().get(0);
		assertEquals("Song 0", first.getTitle());
		assertEquals("Artist 0", first.getArtistName());
		assertEquals("Album 0", first.getAlbumName());
		assertEquals(300, first.getAlbumID());
		assertEquals(1000, first.getSongID());
		assertEquals(3, first.getTrackNum());
		assertEquals(0, host.media().getPlaylists().get(0).getSongs().get(1).getTrackNum());
		assertEquals("Old faves", read().get(0).getName());
	}

	@Test
	public void anOldFormatCacheIsConvertedAndSavedAnew() throws Exception {
		ArrayList<Song> songs = new ArrayList<Song>(Arrays.asList(song(1000, "A")));
		// The asserts expect the tag "501" to become playlist id 501, while "local" gives id 0 and
		// keeps its tag.
		write(saved(), new ArrayList<Playlist>(Arrays.asList(
				with(with(with(new Playlist(), "mName", "On account"), "mTag", "501"), "mSongs", songs),
				with(with(with(new Playlist(), "mName", "Mine"), "mTag", "local"), "mSongs", songs))));

		MainActivity main = open(host);
		AppHost.waitFor(() -> read().size() == 2);
		assertEquals(Arrays.asList("On account (1 song)", "Mine (1 song)"), rows(main));
		assertEquals(501, read().get(0).getPlaylistID());
		assertEquals(0, read().get(1).getPlaylistID());
		assertEquals("local", read().get(1).getTag());
	}
}
