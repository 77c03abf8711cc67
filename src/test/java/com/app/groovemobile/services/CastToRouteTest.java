package com.app.groovemobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteProviderService;
import android.support.v7.media.MediaRouter;

import com.app.groovemobile.AppHost;
import com.app.groovemobile.MainActivity;
import com.app.groovemobile.cast.dlna.MediaRouterPlayService;
import com.app.groovemobile.cast.dlna.upnp.local.ProviderService;
import com.app.groovemobile.classes.Song;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playback moved to the app's own "Local Device" route and back, through MediaService's controls. */
@RunWith(RobolectricTestRunner.class)
public class CastToRouteTest {
	private AppHost host;
	private MediaService media;
	private MediaRouter router;
	private MediaRouterPlayService routeService;
	private final Song first = song(1000, "Midnight Ferry"), second = song(1001, "Paper Boats");

	@Before
	public void start() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Android binds the route provider the manifest names when the router scans.
		Application app = RuntimeEnvironment.getApplication();
		ProviderService provider = Robolectric.buildService(ProviderService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ProviderService.class),
				provider.onBind(new Intent(MediaRouteProviderService.SERVICE_INTERFACE)));
		host = AppHost.start();
		host.open(MainActivity.class, null);
		media = host.media();
		AppHost.waitFor(() -> media.client.connected);
		Field f = MediaService.class.getDeclaredField("mMediaRouterPlayService");
		f.setAccessible(true);
		routeService = (MediaRouterPlayService) f.get(media);
		router = routeService.getMediaRouter();
		media.setPlayType(MediaService.PlayType.Playlist);
		media.SetPlaylistSongs(new ArrayList<Song>(Arrays.asList(first, second)));
		media.StartSong(first, 0);
		AppHost.waitFor(() -> media.getState() == MediaService.State.Playing);
		AppHost.waitFor(() -> localRoute() != null);
		localRoute().select();
		AppHost.waitFor(() -> routeService.isPlaying());
	}

	@After
	public void stop() {
		router.getDefaultRoute().select();
		ShadowLooper.idleMainLooper();
		host.stop();
	}

	private static Song song(int id, String title) {
		Song s = new Song();
		s.setSongID(id);
		s.setTitle(title);
		s.setArtistName("Velvet Harbor");
		s.setAlbumName("Harbour Lights");
		s.setAlbumID(100);
		return s;
	}

	private MediaRouter.RouteInfo localRoute() {
		for (MediaRouter.RouteInfo r : router.getRoutes())
			if (r.getName().equals("Local Device"))
				return r;
		return null;
	}

	/** What the selected route says of the song MediaRouterPlayService sent it. */
	private MediaItemStatus routeStatus() {
		final MediaItemStatus[] status = new MediaItemStatus[1];
		router.getSelectedRoute().sendControlRequest(new Intent(MediaControlIntent.ACTION_GET_STATUS)
				.putExtra(MediaControlIntent.EXTRA_ITEM_ID, routeService.getCurrentTrack().getContentId()),
				new MediaRouter.ControlRequestCallback() {
					@Override
					public void onResult(Bundle data) {
						status[0] = MediaItemStatus.fromBundle(data);
					}
				});
		ShadowLooper.idleMainLooper();
		return status[0];
	}

	@Test
	public void thePickedRoutePlaysPausesAndSeeksForTheAppAndUnpickingBringsTheSongBack() throws Exception {
		assertFalse(media.mPlayer.isPlaying());
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PLAYING, routeStatus().getPlaybackState());

		media.PausePlayer();
		assertEquals(MediaService.State.Paused, media.getState());
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PAUSED, routeStatus().getPlaybackState());
		media.seekTo(30000);
		ShadowLooper.idleMainLooper();
		assertEquals(30000, routeStatus().getContentPosition());
		media.StartPlayer();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PLAYING, routeStatus().getPlaybackState());

		router.getDefaultRoute().select();
		AppHost.waitFor(() -> media.mPlayer.isPlaying());
		assertEquals(first, media.CurrentSong);
		assertTrue(media.mPlayer.getCurrentPosition() >= 30000);
	}

	@Test
	public void theEndOfTheSongOnTheRouteStartsTheNextOneThere() throws Exception {
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		AppHost.waitFor(() -> media.CurrentSong == second && routeService.isPlaying());
		assertFalse(media.mPlayer.isPlaying());
		assertEquals(MediaService.State.Playing, media.getState());
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PLAYING, routeStatus().getPlaybackState());
	}
}
