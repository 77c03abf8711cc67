package com.app.groovemobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.groovemobile.classes.AwesomePlaylist;
import com.app.groovemobile.classes.CacheItem;
import com.app.groovemobile.classes.CacheWorker;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.services.MediaService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Offline songs: "Store" on a playlist's menu downloads its songs through CacheService while
 * CacheingActivity shows them, the songs then play from their files, and the settings' "Clear
 * cache" deletes them again.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflineSongsTest {
	private static final DataSource A_FILE = DataSource.toDataSource("a file the app opened");
	private AppHost host;
	private Application app;
	private File cache;
	private MediaPlayer player;
	private DataSource played;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
		app = RuntimeEnvironment.getApplication();
		// the volume the app's OBB folder is on, as StorageManager measures it
		ShadowStatFs.registerStats(app.getObbDir(), 1000000, 500000, 500000);
		cache = new File(app.getObbDir(), "grooveMobile/cashe");
		emptyCache();
		DataSource.setFileDescriptorTransform((fd, offset) -> "a file the app opened");
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			played = source;
			return new ShadowMediaPlayer.MediaInfo(3000, 0);
		});
		// StartSong asks a player with no source yet for its duration: Android answers 0, the
		// shadow has no media info to answer from until it is given one
		ShadowMediaPlayer.setCreateListener((p, shadow) -> {
			player = p;
			ReflectionHelpers.setField(shadow, "mediaInfo", new ShadowMediaPlayer.MediaInfo(0, 0));
		});
	}

	@After
	public void stop() {
		host.stop();
		emptyCache();
	}

	/** The external storage outlives a test: no song files are taken over or left behind. */
	private void emptyCache() {
		File[] files = cache.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			files[i].delete();
	}

	/** Opens the main screen with one local playlist of songs 1000 and 1001, as saved by the app. */
	private ActivityController<MainActivity> openWithPlaylist() throws Exception {
		AwesomePlaylist pl = new AwesomePlaylist();
		pl.setName("Road trip");
		ArrayList<Song> songs = new ArrayList<Song>();
		for (int id = 1000; id <= 1001; id++) {
			Song s = new Song();
			s.setSongID(id);
			s.setTitle("Song " + id);
			songs.add(s);
		}
		pl.setSongs(songs);
		ArrayList<AwesomePlaylist> lists = new ArrayList<AwesomePlaylist>();
		lists.add(pl);
		ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("local.cache", 0));
		out.writeObject(lists);
		out.close();
		ActivityController<MainActivity> main = host.open(MainActivity.class, null);
		final ListView playlists = (ListView) main.get().findViewById(R.id.lvLocalPlaylists);
		AppHost.waitFor(() -> host.media().client.connected && playlists.getAdapter() != null
				&& playlists.getAdapter().getCount() == 1);
		shadowOf(playlists).populateItems();
		return main;
	}

	/** Picks an entry of the playlist's menu. */
	private void playlistMenu(MainActivity main, int entry) {
		ListView playlists = (ListView) main.findViewById(R.id.lvLocalPlaylists);
		playlists.getChildAt(0).findViewById(R.id.llMenu).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		menu.getContentView().findViewById(entry).performClick();
	}

	/** "Store" on the playlist's menu, then the caching screen it opens, until that closes. */
	private void store(MainActivity main) throws Exception {
		playlistMenu(main, R.id.mnuStorageSongs);
		Intent next = shadowOf(main).getNextStartedActivity();
		final ActivityController<CacheingActivity> caching = host.open(CacheingActivity.class, next);
		AppHost.waitFor(() -> caching.get().isFinishing());
		assertEquals("All songs now in offline-cache", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void storedPlaylistPlaysFromItsFilesUntilTheCacheIsCleared() throws Exception {
		ActivityController<MainActivity> mainScreen = openWithPlaylist();
		MainActivity main = mainScreen.get();
		// listening to the playlist fills the right drawer with its songs
		playlistMenu(main, R.id.mnuPlay_List);
		final ListView drawer = (ListView) main.findViewById(R.id.QueueDrawerList);
		AppHost.waitFor(() -> host.media().getState() == MediaService.State.Playing
				&& drawer.getAdapter() != null && drawer.getAdapter().getCount() == 2);

		store(main);
		assertEquals(2, cache.list((dir, name) -> name.endsWith(".cache")).length);
		assertEquals(2, host.media().CacheFiles.size());
		shadowOf(drawer).populateItems();
		int green = app.getResources().getColor(R.color.green_cache);
		for (int i = 0; i < 2; i++)
			assertEquals(green, ((ColorDrawable) drawer.getChildAt(i).findViewById(R.id.lvCached).getBackground()).getColor());

		// offline, the second song plays from its file
		host.music.stop();
		played = null;
		shadowOf(drawer).performItemClick(1);
		AppHost.waitFor(() -> player != null && shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED
				&& A_FILE.equals(played));
		assertEquals(1001, host.media().CurrentSong.getSongID());

		// Settings, "Clear cache", yes; back on the main screen the songs are no longer marked
		shadowOf((ListView) main.findViewById(R.id.left_drawer)).performItemClick(3);
		mainScreen.pause();
		PreferencesActivity prefs = host.open(PreferencesActivity.class, shadowOf(main).getNextStartedActivity()).get();
		ListAdapter items = prefs.getListView().getAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == prefs.findPreference(prefs.getString(R.string.pref_storage_clear_key)))
				prefs.getListView().performItemClick(null, i, i);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnQYes).performClick();
		AppHost.waitFor(() -> cache.list().length == 0 && host.media().CacheFiles.isEmpty());
		for (Song s : host.media().PlaylistSongs)
			assertEquals("no longer played from a file", 0, s.isCashed);
		prefs.finish();
		mainScreen.resume();
		AppHost.waitFor(() -> {
			shadowOf(drawer).populateItems();
			return ((ColorDrawable) drawer.getChildAt(1).findViewById(R.id.lvCached).getBackground()).getColor() == 0;
		});
	}

	/**
	 * With nothing queued the caching screen closes at once, and news of downloads that still
	 * reaches it finds no list; closed, it takes no more news and lets go of the service. A song
	 * queued and not started shows no progress.
	 */
	@Test
	public void theCachingScreenWithNothingAndWithAQueuedSong() throws Exception {
		host.open(MainActivity.class, null);
		AppHost.waitFor(() -> host.media().client.connected);
		Intent open = new Intent(app, CacheingActivity.class);
		CacheingActivity empty = host.open(CacheingActivity.class, open).get();
		AppHost.waitFor(empty::isFinishing);
		empty.DownloadChange(null, null, 0, 0);
		empty.DownloadFinish(null, null, 0);
		ShadowLooper.idleMainLooper();
		host.close(empty);
		assertTrue(AppHost.unbound(empty));
		assertNull(ReflectionHelpers.getField(host.cache(), "mClientFromActivity"));

		Song s = new Song();
		s.setTitle("Song 1000");
		host.cache().DownloadQueue.add(new CacheWorker(null, host.cache(), null, 0, s));
		ListView rows = (ListView) host.open(CacheingActivity.class, open).get().findViewById(R.id.lvDownloading);
		AppHost.waitFor(() -> rows.getAdapter() != null);
		assertEquals("0%", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tvProgress)).getText().toString());
	}

	@Test
	public void songsStoredEarlierAreNotFetchedAgain() throws Exception {
		// a file stored in an earlier run, on the storage the settings name
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_storage_to_key), app.getObbDir().getPath()).commit();
		cache.mkdirs();
		Files.write(new File(cache, "1000.cache").toPath(), "stored earlier".getBytes());

		store(openWithPlaylist().get());
		assertArrayEquals("stored earlier".getBytes(), Files.readAllBytes(new File(cache, "1000.cache").toPath()));
		assertTrue(new File(cache, "1001.cache").length() > 0);
		assertEquals(2, host.media().CacheFiles.size());
	}

	@Test
	public void theIndexOfSongsStoredEarlierIsKeptAtStart() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.pref_storage_to_key), app.getObbDir().getPath()).commit();
		cache.mkdirs();
		Files.write(new File(cache, "1000.cache").toPath(), "stored earlier".getBytes());
		CacheItem stored = new CacheItem();
		stored.setSongID(1000);
		stored.setTitle("Stored song");
		ArrayList<CacheItem> index = new ArrayList<CacheItem>();
		index.add(stored);
		ObjectOutputStream out = new ObjectOutputStream(app.openFileOutput("cache.gmc", 0));
		out.writeObject(index);
		out.close();
		// no equalizer of the user's own saved yet
		host.open(MainActivity.class, null);
		AppHost.waitFor(() -> host.media().CacheFiles != null && host.media().CacheFiles.size() == 1);
		long until = System.currentTimeMillis() + 500;
		AppHost.waitFor(() -> System.currentTimeMillis() > until);
		assertEquals("Stored song", host.media().CacheFiles.get(0).getTitle());
	}
}
