package com.app.groovemobile.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.app.groovemobile.classes.Song;
import com.app.groovemobile.methods.GetUserPlaylists;
import com.app.groovemobile.methods.UserAddToPlaylist;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;
import com.galvetro.grooveshark.API.Functions.GetStreamKeyFromSongIDEx;
import com.galvetro.grooveshark.API.Functions.SearchArtist;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.MakerServer;
import stubs.MusicServer;

@RunWith(RobolectricTestRunner.class)
public class ApiHandlesTest {
	private MusicServer music;
	private MakerServer maker;
	private ApiHandles api;

	@Before
	public void connect() throws Exception {
		music = new MusicServer(0);
		maker = new MakerServer(0);
		System.setProperty(GroovesharkClient.HOST_PROPERTY, music.address());
		api = new ApiHandles(RuntimeEnvironment.getApplication());
		api.InitializeGrooveMobile(maker.address());
		for (int i = 0; i < 100 && !api.connected; i++)
			Thread.sleep(100);
		assertTrue(api.connected);
	}

	@After
	public void stop() {
		music.stop();
		maker.stop();
		System.clearProperty(GroovesharkClient.HOST_PROPERTY);
	}

	private List<String> titles(ArrayList<Song> songs) {
		List<String> r = new ArrayList<String>();
		for (Song s : songs)
			r.add(s.getTitle());
		return r;
	}

	@Test
	public void searchFindsExactlyTheSongsThatMatch() {
		final boolean[] told = { false };
		api.setOnDataCollectedListener(() -> told[0] = true);
		api.Search("midnight", ApiHandles.SEARCH, null, 0, 0);
		assertTrue(told[0]);
		assertEquals(new HashSet<String>(Arrays.asList("Midnight Ferry", "Blue Midnight")),
				new HashSet<String>(titles(api.getSearchResults())));
		api.Search("midnight lanterns", ApiHandles.SEARCH, null, 0, 0);
		assertEquals(Arrays.asList("Midnight Ferry"), titles(api.getSearchResults()));
		assertEquals("Northern Lanterns", api.getSearchResults().get(0).getArtistName());
	}

	@Test
	public void popularSongsComeMostPlayedFirst() {
		api.Search("", ApiHandles.POPULARE, null, 0, 0);
		ArrayList<Song> songs = api.getSearchResults();
		assertEquals(13, songs.size());
		assertEquals(Arrays.asList("Midnight Ferry", "Blue Midnight", "Circuit Garden"), titles(songs).subList(0, 3));
	}

	@Test
	public void albumSongsAreThoseOfTheAlbum() {
		api.Search("", ApiHandles.ALBUM, null, 101, 1);
		assertEquals(Arrays.asList("Blue Midnight", "Slow Rain", "Autumn Waltz"), titles(api.getSearchResults()));
		assertEquals(3, api.getSearchResults().get(2).getTrackNum());
		assertEquals(3, api.getAlbumSongs(101).result.length);
	}

	@Test
	public void artistAutocompleteMatchesTheStartOfAWord() {
		assertEquals(Arrays.asList("Copper Tide"), api.GetAutoComplete("cop"));
		assertEquals(Arrays.asList("Velvet Harbor"), api.GetAutoComplete("harb"));
		assertEquals(0, api.GetAutoComplete("arbor").size());
	}

	@Test
	public void radioPlaysTheSongsOfTheGenre() {
		assertEquals(3, api.getRadioStations().size());
		// Jazz: Mira Solace and Velvet Harbor
		assertEquals(5, api.getRadio(2).Data.Songs.size());
	}

	@Test
	public void loginNeedsTheRightPassword() {
		assertEquals(0, api.Login("ann@example.org", "wrong").result.authRealm);
		assertNull("no account calls before a login", api.CreatePlaylistOnAccount("Gym"));
		assertEquals(1, api.Login("ann@example.org", "annpass1").result.userID);
		assertEquals(2, api.getUserFollow().result.length);
		assertEquals(3, api.getUserFavoriteSongs().result.length);
		api.Logout();
		assertNull(api.getUserFavoriteSongs());
	}

	@Test
	public void registerRefusesATakenEmail() {
		assertFalse(api.CheckEmailAvailable("ann@example.org").result.email);
		assertEquals(0, api.RegisterUser("ann@example.org", "secret").result.authRealm);
		assertTrue(api.CheckEmailAvailable("dee@example.org").result.email);
		assertEquals(1, api.RegisterUser("dee@example.org", "secret").result.authRealm);
		assertFalse(api.CheckEmailAvailable("dee@example.org").result.email);
		assertEquals(1, api.Login("dee@example.org", "secret").result.authRealm);
	}

	@Test
	public void accountPlaylistChangesStay() {
		api.Login("ann", "annpass1");
		int id = api.CreatePlaylistOnAccount("Gym").result;
		assertTrue(api.RenamePlaylist(id, "Gym 2").result);
		UserAddToPlaylist.MyRequest song = new UserAddToPlaylist.MyRequest();
		song.songID = 1006;
		assertEquals(1, api.SetSongsToPlaylist(id, "Gym 2", new int[] { 1006, 1007 }, new UserAddToPlaylist.MyRequest[] { song }).result);
		SearchArtist.SearchArtistResult[] songs = api.GetPlaylistSongs(id).result.Songs;
		assertEquals("Signal Fire", songs[1].Name);
		GetUserPlaylists.PlaylistResult[] lists = api.GetPlaylists(1).result.Playlists;
		assertEquals("Gym 2", lists[2].Name);
		assertEquals(2, lists[2].SongCount);
		assertEquals(1, api.DeletePlaylist(id, "Gym 2").result);
		assertEquals(2, api.GetPlaylists(1).result.Playlists.length);

		api.Login("bo", "bopass22");
		assertFalse("another user's list", api.RenamePlaylist(500, "Mine").result);
		assertEquals(0, api.DeletePlaylist(500, "Road trip").result);
		assertEquals("Road trip", api.GetPlaylists(1).result.Playlists[0].Name);
	}

	private byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;)
			b.write(buf, 0, n);
		in.close();
		return b.toByteArray();
	}

	@Test
	public void streamKeyLeadsToTheSongsAudio() throws Exception {
		api.UseLowBitrate(true);
		GetStreamKeyFromSongIDEx.StreamKey key = api.GetStreamKey(1003).result;
		byte[] low = read(new URL(key.DirectURL()).openStream());
		assertEquals("RIFF", new String(low, 0, 4, "US-ASCII"));
		assertTrue(api.MarkSongAsDownloaded(1003, key.streamKey, key.ip));
		assertFalse("key of another song", api.MarkSongAsDownloaded(1000, key.streamKey, key.ip));

		api.UseLowBitrate(false);
		byte[] high = read(api.getMusicStream(1003));
		assertEquals(44 + 16000, high.length);
		assertEquals(44 + 8000, low.length);
		assertNull(api.GetStreamKey(99999));
	}

	@Test
	public void lostSessionReconnectsOnce() throws Exception {
		int port = Integer.parseInt(music.address().split(":")[1]);
		music.stop();
		music = new MusicServer(port); // knows no session: answers "invalid token"
		api.Search("rain", ApiHandles.SEARCH, null, 0, 0);
		assertEquals(Arrays.asList("Slow Rain"), titles(api.getSearchResults()));
	}
}
