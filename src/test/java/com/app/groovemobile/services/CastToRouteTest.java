/*
 * Drives MediaService's playback onto a media route chosen in the app's route chooser dialog, and
 * checks that pause, seek, volume and disconnect reach that route and that playback comes back to
 * the phone. Before each test, start() reads MediaService's private route player by reflection,
 * queues two 60 s songs as a playlist and waits until the first one plays on the phone. After each
 * test, stop() reselects the default route before it shuts the host down. The helpers chooser()
 * and pick() select a route by name as a user would, and routeStatus() asks the selected route for
 * the current track's status through a control request.
 */
package com.app.groovemobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.media.MediaControlIntent;
import android.support.v7.media.MediaItemStatus;
import android.support.v7.media.MediaRouteDescriptor;
import android.support.v7.media.MediaRouteProvider;
import android.support.v7.media.MediaRouteProviderDescriptor;
import android.support.v7.media.MediaRouter;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.SeekBar;

import com.app.groovemobile.AppHost;
import com.app.groovemobile.MainActivity;
import com.app.groovemobile.R;
import com.app.groovemobile.cast.dlna.MediaRouterPlayService;
import com.app.groovemobile.cast.mediaRoute.CustomMediaRouteActionProvider;
import com.app.groovemobile.classes.Song;
import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Playback moved to a route picked in the app's chooser, and back, through MediaService's controls. */
@RunWith(RobolectricTestRunner.class)
public class CastToRouteTest {
	private AppHost host;
	private MediaService media;
	private MediaRouter router;
	/**
	 * The route player that MediaService itself holds, read by reflection in start(). Its router
	 * is the one that the chooser, routeStatus() and stop() work with.
	 */
	private MediaRouterPlayService routeService;
	private MainActivity main;
	/**
	 * Two songs make a playlist with a next song, so the end-of-song test has somewhere to move
	 * to.
	 */
	private final Song first = song(1000, "Midnight Ferry"), second = song(1001, "Paper Boats");

	@Before
	public void start() throws Exception {
		// The shadow player reports 60000 ms length and 0 ms preparation delay for every source,
		// so songs are ready at once and end 60 s after they start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		host = AppHost.start();
		main = host.open(MainActivity.class, null).get();
		media = host.media();
		// MediaService's client has to be connected before the reflective read and the playlist
		// calls below.
		AppHost.waitFor(() -> media.client.connected);
		// The field is private, and reading it is how the test gets the same route player instance
		// that MediaService drives.
		Field f = MediaService.class.getDeclaredField("mMediaRouterPlayService");
		f.setAccessible(true);
		routeService = (MediaRouterPlayService) f.get(media);
		router = routeService.getMediaRouter();
		media.setPlayType(MediaService.PlayType.Playlist);
		media.SetPlaylistSongs(new ArrayList<Song>(Arrays.asList(first, second)));
		// The play type and playlist are set first, so StartSong plays index 0 of the two-song
		// playlist.
		media.StartSong(first, 0);
		AppHost.waitFor(() -> media.getState() == MediaService.State.Playing);
		// Ten seconds pass on the phone before any route is picked, so the first test can expect
		// the route to start at 10000 ms or later.
		ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
	}

	/** Opens the chooser with the menu's route button, which shows once a route is published. */
	private Dialog chooser() throws Exception {
		// The route button is a custom action provider on the options menu item, and waitFor polls
		// until it reports visible.
		MenuItem item = shadowOf(main).getOptionsMenu().findItem(R.id.media_route_menu_item);
		CustomMediaRouteActionProvider button = (CustomMediaRouteActionProvider) MenuItemCompat.getActionProvider(item);
		AppHost.waitFor(() -> button.isVisible());
		// performClick returns true only when a click listener handled the click, so this fails if
		// the button did nothing.
		assertTrue(MenuItemCompat.getActionView(item).performClick());
		ShadowLooper.idleMainLooper();
		// Idling the looper first lets the dialog fragment's transaction commit, and then the
		// fragment is found by the support library's fixed chooser tag.
		return ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android.support.v7.mediarouter:MediaRouteChooserDialogFragment")).getDialog();
	}

	/**
	 * Clicks every row whose route name equals name, passing the position as the item id. With no
	 * match nothing is clicked, and the caller's next wait times out.
	 */
	private static void pick(Dialog chooser, String name) {
		ListView routes = (ListView) chooser.findViewById(android.support.v7.mediarouter.R.id.mr_chooser_list);
		for (int i = 0; i < routes.getCount(); i++)
			if (((MediaRouter.RouteInfo) routes.getItemAtPosition(i)).getName().equals(name))
				routes.performItemClick(routes.getChildAt(i), i, i);
	}

	@After
	public void stop() {
		// Selecting the default route moves playback off any picked route, so the host stops with
		// the phone's route selected.
		router.getDefaultRoute().select();
		ShadowLooper.idleMainLooper();
		host.stop();
	}

	/**
	 * All test songs share one artist and album id 100; only the id and title tell them apart.
	 */
	private static Song song(int id, String title) {
		Song s = new Song();
		s.setSongID(id);
		s.setTitle(title);
		s.setArtistName("Velvet Harbor");
		s.setAlbumName("Harbour Lights");
		s.setAlbumID(100);
		return s;
	}

	/** What the selected route says of the song MediaRouterPlayService sent it. */
	private MediaItemStatus routeStatus() {
		// A one-element array lets the anonymous callback hand out its result. status[0] stays
		// null if the route never answers.
		final MediaItemStatus[] status = new MediaItemStatus[1];
		// The item id is the content id of MediaRouterPlayService's current track, so the status
		// describes the song the service sent.
		router.getSelectedRoute().sendControlRequest(new Intent(MediaControlIntent.ACTION_GET_STATUS)
				.putExtra(MediaControlIntent.EXTRA_ITEM_ID, routeService.getCurrentTrack().getContentId()),
				new MediaRouter.ControlRequestCallback() {
					@Override
					public void onResult(Bundle data) {
						status[0] = MediaItemStatus.fromBundle(data);
					}
				});
		// The result callback runs on the main looper, so this idle is what fills status[0] before
		// it is returned.
		ShadowLooper.idleMainLooper();
		return status[0];
	}

	@Test
	public void thePickedRoutePlaysPausesSeeksAndSetsTheVolumeForTheAppAndUnpickingBringsTheSongBack() throws Exception {
		// The route picked is the one whose name equals Build.MODEL, the device model that
		// Robolectric reports.
		pick(chooser(), Build.MODEL);
		AppHost.waitFor(() -> routeService.isPlaying());
		// Once the route plays, the phone's own MediaPlayer must not play as well.
		assertFalse(media.mPlayer.isPlaying());
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PLAYING, routeStatus().getPlaybackState());
		// The route takes over from the phone's position, which is at least 10000 ms after the 10
		// s that start() let pass.
		assertTrue(routeStatus().getContentPosition() >= 10000);

		// The mini player's pause goes through MediaService, which has to pause both its own state
		// and the route.
		main.findViewById(R.id.btnMiniPausePlay).performClick();
		assertEquals(MediaService.State.Paused, media.getState());
		assertFalse(routeService.isPlaying());
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PAUSED, routeStatus().getPlaybackState());
		// A seek while paused must move the route to exactly 30000 ms, because nothing plays
		// between the seek and the status request.
		media.seekTo(30000);
		ShadowLooper.idleMainLooper();
		assertEquals(30000, routeStatus().getContentPosition());
		main.findViewById(R.id.btnMiniPausePlay).performClick();
		// One second of looper time lets the resumed route report that it is playing.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PLAYING, routeStatus().getPlaybackState());
		assertTrue(routeService.isPlaying());

		// The route button now opens the route's controller, with its slider; its disconnect unpicks it.
		MenuItemCompat.getActionView(shadowOf(main).getOptionsMenu().findItem(R.id.media_route_menu_item)).performClick();
		// Lets the controller dialog fragment commit before it is looked up by its tag.
		ShadowLooper.idleMainLooper();
		Dialog controller = ((DialogFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android.support.v7.mediarouter:MediaRouteControllerDialogFragment")).getDialog();
		AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
		// The route's slider is expected to change the phone's music stream, so its volume before
		// the key press is the baseline.
		int volume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
		((SeekBar) controller.findViewById(android.support.v7.mediarouter.R.id.mr_volume_slider))
				.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
		ShadowLooper.idleMainLooper();
		// One DPAD_RIGHT on the slider raises the music stream by one step, for example from 5 to
		// 6.
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// android.R.id.button2 is the platform id of a dialog's second button.
		controller.findViewById(android.R.id.button2).performClick();
		AppHost.waitFor(() -> media.mPlayer.isPlaying());
		assertTrue(router.getDefaultRoute().isSelected());
		assertFalse(routeService.isPlaying());
		assertEquals(first, media.CurrentSong);
		// The phone resumes the same song from the route's position, at least the 30000 ms seeked
		// to, and not from the start.
		assertTrue(media.mPlayer.getCurrentPosition() >= 30000);
	}

	@Test
	public void theEndOfTheSongOnTheRouteStartsTheNextOneThere() throws Exception {
		pick(chooser(), Build.MODEL);
		AppHost.waitFor(() -> routeService.isPlaying());
		// 61 s of looper time is more than the 60000 ms length set in start(), so the song on the
		// route has ended.
		ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
		// The next playlist song has to start on the route, while MediaService keeps reporting
		// Playing and the phone stays silent.
		AppHost.waitFor(() -> media.CurrentSong == second && routeService.isPlaying());
		assertFalse(media.mPlayer.isPlaying());
		assertEquals(MediaService.State.Playing, media.getState());
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PLAYING, routeStatus().getPlaybackState());
	}

	/** Destroyed, the service no longer polls the route nor pauses it for a phone call. */
	@Test
	public void aDestroyedServiceLeavesTheRouteAlone() throws Exception {
		pick(chooser(), Build.MODEL);
		AppHost.waitFor(() -> routeService.isPlaying());
		// The service is destroyed directly, while the route stays selected and playing.
		routeService.onDestroy();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// The position is read after one second; two more seconds must leave it unchanged, showing
		// the service stopped tracking the route.
		long at = routeService.getPlayerPosition();
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(at, routeService.getPlayerPosition());
		// A ringing call after destruction must not pause the route, so the route still reports
		// playing.
		shadowOf((TelephonyManager) routeService.getSystemService(Context.TELEPHONY_SERVICE))
				.setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(MediaItemStatus.PLAYBACK_STATE_PLAYING, routeStatus().getPlaybackState());
	}

	@Test
	public void aCastRouteGoesThroughPlayServicesAndWithoutThemTheSongGoesOnOnThePhone() throws Exception {
		// Play services' own route provider publishes Cast devices; a device arrives as a parcel,
		// here an empty safe-parcel object (header 0x4F45, then its size, 0).
		Parcel parcel = Parcel.obtain();
		parcel.writeInt(0xFFFF4F45);
		parcel.writeInt(0);
		// Rewinding to position 0 lets CREATOR read back the two ints just written.
		parcel.setDataPosition(0);
		Bundle extras = new Bundle();
		// putInBundle stores the device in the bundle that becomes the route's extras.
		CastDevice.CREATOR.createFromParcel(parcel).putInBundle(extras);
		IntentFilter cast = new IntentFilter();
		cast.addCategory(CastMediaControlIntent.categoryForCast("FBB0492A"));
		MediaRouteProvider playServices = new MediaRouteProvider(main) {};
		playServices.setDescriptor(new MediaRouteProviderDescriptor.Builder().addRoute(
				new MediaRouteDescriptor.Builder("cast", "Living Room TV").setDescription("Chromecast")
						.addControlFilter(cast).setExtras(extras).build()).build());
		// Adding the provider publishes the "Living Room TV" route to the router, so the chooser
		// lists it.
		router.addProvider(playServices);

		pick(chooser(), "Living Room TV");
		// The test waits for the first log line under the ChromeCast tag, which has to report a
		// failed connection.
		AppHost.waitFor(() -> ShadowLog.getLogsForTag("ChromeCast").size() > 0);
		assertTrue(ShadowLog.getLogsForTag("ChromeCast").get(0).msg.startsWith("Connection failed"));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After the failure the route player is not connected, and the phone keeps playing the
		// first song.
		assertFalse(routeService.isConnected());
		assertTrue(media.mPlayer.isPlaying());
		assertEquals(first, media.CurrentSong);
	}
}
