package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.app.groovemobile.Enum.PlaylistsEnums;
import com.app.groovemobile.classes.ArtistHeader;
import com.app.groovemobile.classes.ArtistSubItem;
import com.app.groovemobile.classes.SimilarArtistItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J38 the artist page and J39 similar artists, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class ArtistPageTest {
	private AppHost host;

	@Before
	public void start() throws Exception {
		host = AppHost.start();
		// The app's start: the artist screens are reached once the service has its session.
		host.open(MainActivity.class, null);
		AppHost.waitFor(() -> host.media().client.connected);
	}

	@After
	public void stop() {
		host.stop();
	}

	/** "More from artist" in an album's song menu: the artist's two albums with their songs and the bio; a song plays, an album opens. */
	@Test
	public void moreFromArtistShowsAlbumsSongsAndBio() throws Exception {
		Intent album = new Intent(RuntimeEnvironment.getApplication(), SongsActivity.class)
				.putExtra("load_type", PlaylistsEnums.LoadType.ALBUM.getValue()).putExtra("albumID", 100).putExtra("UIndex", 0);
		Activity songs = host.open(SongsActivity.class, album).get();
		final ListView songList = (ListView) songs.findViewById(R.id.list);
		AppHost.waitFor(() -> songList.getAdapter() != null && songList.getAdapter().getCount() > 0);
		songList.getAdapter().getView(0, null, songList).findViewById(R.id.llMenu).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(R.id.mnuMoreFromArtist).performClick();
		Intent toArtist = shadowOf(songs).getNextStartedActivity();
		assertEquals(ArtistActivity.class.getName(), toArtist.getComponent().getClassName());

		Activity artist = host.open(ArtistActivity.class, toArtist).get();
		final ListView list = (ListView) artist.findViewById(R.id.list);
		AppHost.waitFor(() -> list.getAdapter() != null && cover(list.getAdapter(), 0) && cover(list.getAdapter(), 4));
		ListAdapter rows = list.getAdapter();
		// Harbour Lights (3 songs), then Open Water (2 songs).
		assertEquals(7, rows.getCount());
		assertEquals("Harbour Lights", ((ArtistHeader) rows.getItem(0)).getAlbum().Name);
		assertEquals("Paper Boats", ((ArtistSubItem) rows.getItem(2)).getSong().getTitle());
		assertEquals("Open Water", ((ArtistHeader) rows.getItem(4)).getAlbum().Name);
		assertEquals(120, ((ArtistHeader) rows.getItem(4)).getCover().getWidth());
		assertEquals("Drift", ((ArtistSubItem) rows.getItem(6)).getSong().getTitle());
		assertEquals("A four-piece from a harbour town.", ((TextView) artist.findViewById(R.id.tvBio)).getText().toString());
		assertEquals("Northern Lanterns", ((ArtistActivity) artist).getSupportActionBar().getTitle());

		list.performItemClick(null, 5, 5);
		assertEquals(1011, host.media().CurrentSong.getSongID());
		assertEquals(1011, host.media().QueueSongs.get(host.media().QueueSongs.size() - 1).getSongID());

		list.performItemClick(null, 4, 4);
		Intent toAlbum = shadowOf(artist).getNextStartedActivity();
		assertEquals(SongsActivity.class.getName(), toAlbum.getComponent().getClassName());
		assertEquals(104, toAlbum.getIntExtra("albumID", 0));
		assertEquals(PlaylistsEnums.LoadType.ALBUM.getValue(), toAlbum.getIntExtra("load_type", -1));
	}

	/** From the artist page to its similar artists, with their pictures, and on to one of them. */
	@Test
	public void similarArtistsOpenFromTheArtistPage() throws Exception {
		Activity artist = host.open(ArtistActivity.class, artist(10, "Northern Lanterns")).get();
		artist.findViewById(R.id.tvSimilarArtists).performClick();
		Intent toSimilar = shadowOf(artist).getNextStartedActivity();
		assertEquals(SimilarArtistActivity.class.getName(), toSimilar.getComponent().getClassName());

		// Android hands a screen its service connection once, however often it binds before that;
		// Robolectric does once per bind unless it connects at once.
		shadowOf(RuntimeEnvironment.getApplication()).setBindServiceCallsOnServiceConnectedDirectly(true);
		Activity similar = host.open(SimilarArtistActivity.class, toSimilar).get();
		final ListView list = (ListView) similar.findViewById(R.id.list);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		list.getAdapter().getView(1, null, list);
		AppHost.waitFor(() -> ((SimilarArtistItem) list.getAdapter().getItem(1)).getCover() != null);
		// The stub's picture (120 px), not the fallback.
		assertEquals(120, ((SimilarArtistItem) list.getAdapter().getItem(1)).getCover().getWidth());
		assertEquals("Copper Tide", ((SimilarArtistItem) list.getAdapter().getItem(0)).getArtist().ArtistName);
		assertEquals("Velvet Harbor", ((SimilarArtistItem) list.getAdapter().getItem(1)).getArtist().ArtistName);

		list.performItemClick(null, 1, 1);
		Intent toArtist = shadowOf(similar).getNextStartedActivity();
		assertEquals(13, toArtist.getIntExtra("artist_id", 0));
		Activity next = host.open(ArtistActivity.class, toArtist).get();
		final ListView albums = (ListView) next.findViewById(R.id.list);
		AppHost.waitFor(() -> albums.getAdapter() != null);
		assertEquals("Salt and Smoke", ((ArtistHeader) albums.getAdapter().getItem(0)).getAlbum().Name);

		// Closed, the similar artists let go of the media service.
		Object fragment = ((SimilarArtistActivity) similar).getSupportFragmentManager().getFragments().get(0);
		host.close(similar);
		assertTrue(AppHost.unbound(fragment));
	}

	/** An artist with no albums, songs or bio, and one the server doesn't know: an empty page. */
	@Test
	public void anArtistWithoutAlbumsOrBioShowsAnEmptyPage() throws Exception {
		for (int id : new int[] { 14, 99 }) {
			Activity artist = host.open(ArtistActivity.class, artist(id, "Lone Kestrel")).get();
			final ListView list = (ListView) artist.findViewById(R.id.list);
			AppHost.waitFor(() -> list.getAdapter() != null);
			assertEquals(0, list.getAdapter().getCount());
			assertEquals(View.GONE, artist.findViewById(R.id.tvBio).getVisibility());
			assertEquals(View.GONE, artist.findViewById(R.id.linlaHeaderProgress).getVisibility());
		}
	}

	private static Intent artist(int id, String name) {
		return new Intent(RuntimeEnvironment.getApplication(), ArtistActivity.class)
				.putExtra("artist_name", name).putExtra("artist_id", id).putExtra("UIndex", 0);
	}

	private static boolean cover(ListAdapter rows, int header) {
		return ((ArtistHeader) rows.getItem(header)).getCover() != null;
	}
}
