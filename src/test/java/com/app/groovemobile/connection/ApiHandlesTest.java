/*
 * Connects the API client to stub music and maker servers, then replaces the music server with a
 * new one on the same port that has no session, and checks that a search still returns results.
 * Setup asserts the first connection, so a later failure points to the lost session and not to
 * start-up.
 */
package com.app.groovemobile.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.groovemobile.classes.Song;
import com.galvetro.grooveshark.API.Base.GroovesharkClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.MakerServer;
import stubs.MusicServer;

/** The API client's error path: a session the server no longer knows is opened again. */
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
	public void lostSessionReconnectsOnce() throws Exception {
		// address() has the form host:port, so the port is the part after the colon; reusing it
		// keeps the client's configured host valid.
		int port = Integer.parseInt(music.address().split(":")[1]);
		music.stop();
		music = new MusicServer(port); // knows no session: answers "invalid token"
		// The search meets the invalid-token answer and must open a new session and retry to get
		// the stub's one match.
		api.Search("rain", ApiHandles.SEARCH, null, 0, 0);
		assertEquals(Arrays.asList("Slow Rain"), titles(api.getSearchResults()));
	}
}
