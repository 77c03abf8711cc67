/*
 * Runs MediaService end to end through the app's screens. A radio station is picked in the main
 * screen's drawer and a song is tapped; each test then drives playback from the mini player, the
 * player screen, the queue, the notification, the home screen widget, the lock screen, media
 * buttons, the headset plug or audio focus. Every shadow MediaPlayer stream is a 10 s song that
 * prepares after 100 ms, so idling the looper advances playback. play(index) is the main
 * synchronisation point: it waits until a stream with a new URI has started for that song index
 * and records the URI, so the next call accepts only a different stream. shows, paused and playing
 * then compare the screen with MediaService's state.
 */
package com.app.groovemobile.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.RemoteControlClient;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.app.groovemobile.AppHost;
import com.app.groovemobile.MainActivity;
import com.app.groovemobile.MainScreenTest;
import com.app.groovemobile.NotificationActivity;
import com.app.groovemobile.PlayerActivity;
import com.app.groovemobile.R;
import com.app.groovemobile.classes.Song;
import com.app.groovemobile.views.GMWidget;
import com.galvetro.grooveshark.API.Functions.GetTopLevelTags;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

/**
 * Playing music as a user does it, from the app's start: the main screen's radio, queue and mini
 * player, the player screen, and the notification, widget, lock screen, media buttons, headset
 * and audio focus that reach MediaService.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PlaybackTest.HomeScreen.class)
public class PlaybackTest {
	/** The home screen: what the app sends to its widget provider shows on each of its widgets. */
	@Implements(AppWidgetManager.class)
	public static class HomeScreen extends ShadowAppWidgetManager {
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			// A provider-wide update is forwarded to every widget id of that provider, so what the
			// app sends to GMWidget appears on each widget the test created.
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/**
	 * Song length in ms, used for the halfway seek check and for playing a song to its end.
	 */
	private static final int LENGTH = 10000;
	private AppHost host;
	private MediaService m;
	private MainActivity main;
	/**
	 * Source URI of the stream that play() last accepted; play() waits for a started stream whose
	 * URI differs from it.
	 */
	private String playing = "";

	@Before
	public void start() throws Exception {
		// The device decodes every stream as a 10 s song, ready 0.1 s after it was asked for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(LENGTH, 100));
		host = AppHost.start();
		main = host.open(MainActivity.class, null).get();
		m = host.media();
		// MediaService's client has to be connected before the radio drawer can load stations.
		AppHost.waitFor(() -> m.client.connected);
	}

	@After
	public void stop() {
		host.stop();
	}

	@Test
	public void aTappedSongStreamsFromItsKeyAndShowsOnBothPlayers() throws Exception {
		startRadio("Jazz");
		tap(list(main, R.id.RadioQueue_drawer), 0);
		String url = play(0);
		// The stream URL points at stream.php on the test's music server with a streamKey query,
		// and that server answers it with 200.
		assertTrue(url, url.startsWith("http://" + host.music.address() + "/stream.php?streamKey="));
		assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
		shows(main, R.id.tvMediaTitleList, R.id.tvMediaArtistList);
		final ImageView mini = (ImageView) main.findViewById(R.id.imgCoverList);
		// The mini player's cover is matched by bitmap width against the extra-small cover that
		// MediaService loaded.
		AppHost.waitFor(() -> m.XSCover != null && width(mini) == m.XSCover.getWidth());

		// Tapping the mini player asks for PlayerActivity, which next() then opens from the
		// recorded intent.
		main.findViewById(R.id.llMiniPlayer).performClick();
		PlayerActivity player = next(main, PlayerActivity.class);
		shows(player, R.id.tvMediaTitle, R.id.tvMediaArtist);
		// Item 4 of the player's left drawer opens what MainScreenTest.aboutShows checks.
		list(player, R.id.left_drawer).performItemClick(null, 4, 4);
		MainScreenTest.aboutShows(player);
		final ViewGroup flip = (ViewGroup) player.findViewById(R.id.imgCover);
		// The player's cover is the first child of the imgCover group, and it has to reach the
		// extra-large cover's width.
		AppHost.waitFor(() -> m.XLCover != null && width((ImageView) flip.getChildAt(0)) == m.XLCover.getWidth());
	}

	@Test
	public void theWalkOnThePlayerAndTheMiniPlayer() throws Exception {
		// A song on its way opens a closed mini player to its full height.
		View mini = main.findViewById(R.id.llMiniPlayer);
		int open = mini.getLayoutParams().height;
		// Closing the mini player by hand sets its height to 0; open keeps the laid-out height to
		// wait for.
		mini.getLayoutParams().height = 0;
		startRadio("Jazz");
		tap(list(main, R.id.RadioQueue_drawer), 0);
		play(0);
		AppHost.waitFor(() -> mini.getLayoutParams().height == open);
		main.findViewById(R.id.btnMiniNext).performClick();
		play(1);
		main.findViewById(R.id.btnMiniPausePlay).performClick();
		paused(main, R.id.btnMiniPausePlay);
		main.findViewById(R.id.btnMiniPausePlay).performClick();
		playing(main, R.id.btnMiniPausePlay);

		main.findViewById(R.id.llMiniPlayer).performClick();
		PlayerActivity p = next(main, PlayerActivity.class);
		final ListView radio = list(p, R.id.RadioQueue_drawer);
		// After two songs have played on this station, the player's radio list shows two rows.
		AppHost.waitFor(() -> radio.getAdapter().getCount() == 2);
		tap(radio, 1);
		play(1);
		shows(p, R.id.tvMediaTitle, R.id.tvMediaArtist);
		// Next and then previous move the index 1 → 2 → 1, each time onto a fresh stream.
		p.findViewById(R.id.btnMediaNext).performClick();
		play(2);
		shows(p, R.id.tvMediaTitle, R.id.tvMediaArtist);
		p.findViewById(R.id.btnMediaPrev).performClick();
		play(1);
		shows(p, R.id.tvMediaTitle, R.id.tvMediaArtist);
		p.findViewById(R.id.btnMediaPlay).performClick();
		paused(p, R.id.btnMediaPlay);
		p.findViewById(R.id.btnMediaPlay).performClick();
		playing(p, R.id.btnMediaPlay);

		// A touch at the top of the arc is half way along it.
		View arc = p.findViewById(R.id.arcen1);
		// x at half the width with y at 1 is the top of the arc; a DOWN then UP there seeks.
		touch(arc, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 1);
		touch(arc, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 1);
		ShadowLooper.idleMainLooper();
		// Half of LENGTH is 5000 ms, and a difference of up to LENGTH / 50 = 200 ms is accepted.
		assertEquals(LENGTH / 2, m.mPlayer.getCurrentPosition(), LENGTH / 50);
		final TextView position = (TextView) p.findViewById(R.id.tvSongPosition);
		// 5000 ms is shown as 0:05.
		AppHost.waitFor(() -> position.getText().toString().equals("0:05"));

		p.findViewById(R.id.btnMediaRepeat).performClick();
		p.findViewById(R.id.btnMediaShuffle).performClick();
		assertTrue(m.Repeat && m.Shuffle);
		// The shuffle button has to switch to its "on" drawable.
		assertEquals(R.drawable.btn_shuffle_on_jb_light, shadowOf(((ImageView) p.findViewById(R.id.btnMediaShuffle)).getDrawable()).getCreatedFromResId());
		p.findViewById(R.id.btnMediaNext).performClick();
		// With shuffle on, next picks an index other than 1. Which one is random, so play() is
		// given whatever index MediaService chose.
		AppHost.waitFor(() -> m.getSongIndex() != 1);
		play(m.getSongIndex());
		shows(p, R.id.tvMediaTitle, R.id.tvMediaArtist);
	}

	@Test
	public void twoSongsQueuedPlayFromTheQueueUntilItIsCleared() throws Exception {
		startRadio("Jazz");
		final ListView radio = list(main, R.id.RadioQueue_drawer);
		tap(radio, 0);
		play(0);
		main.findViewById(R.id.btnMiniNext).performClick();
		play(1);
		// Adds the first two radio rows to the queue through each row's menu, so the queue ends up
		// equal to the visible radio songs.
		for (int i = 0; i < 2; i++) {
			radio.getAdapter().getView(i, null, radio).findViewById(R.id.imgMenu).performClick();
			// The latest popup window is the menu that the row's imgMenu button has just opened.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.mnuAddToQueue).performClick();
		}
		assertEquals(m.RadioVisibleSongs, m.QueueSongs);

		// tgbQueue switches the drawer to the queue list, whose adapter fills asynchronously.
		main.findViewById(R.id.tgbQueue).performClick();
		final ListView queue = list(main, R.id.QueueDrawerList);
		AppHost.waitFor(() -> queue.getAdapter().getCount() == 2);
		tap(queue, 0);
		play(0);
		// Playing from the queue switches the play type to Queue.
		assertEquals(MediaService.PlayType.Queue, m.getPlayType());
		assertEquals(m.QueueSongs.get(0), m.CurrentSong);
		shows(main, R.id.tvMediaTitleList, R.id.tvMediaArtistList);

		main.findViewById(R.id.tvClearQueue).performClick();
		AppHost.waitFor(() -> queue.getAdapter().getCount() == 0);
		assertTrue(m.QueueSongs.isEmpty());
	}

	@Test
	public void aStationPlaysItsSongsOneAfterAnother() throws Exception {
		startRadio("Rock");
		assertEquals(10, m.RadioSongs.size()); // every song of the tag's artists in music-data.json
		final ListView radio = list(main, R.id.RadioQueue_drawer);
		tap(radio, 0);
		play(0);
		// Played past 2 s, the song counts as started once the progress report after it is seen.
		ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
		final ProgressBar progress = (ProgressBar) main.findViewById(R.id.mProgressList);
		AppHost.waitFor(() -> progress.getProgress() > 2000);
		// seen is a progress report past 2000 ms, and the wait for a different value lets at least
		// one later report through.
		final int seen = progress.getProgress();
		AppHost.waitFor(() -> progress.getProgress() != seen);
		// Another LENGTH ms of looper time carries the song past its end, so the station moves on.
		ShadowLooper.idleMainLooper(LENGTH, TimeUnit.MILLISECONDS);
		play(1);
		// The station's list grows from one row to two once the second song plays.
		AppHost.waitFor(() -> radio.getAdapter().getCount() == 2);
		assertEquals(m.RadioSongs.get(1), m.CurrentSong);
		shows(main, R.id.tvMediaTitleList, R.id.tvMediaArtistList);
	}

	@Test
	public void notificationWidgetLockScreenMediaButtonsHeadsetAndFocus() throws Exception {
		startRadio("Jazz");
		tap(list(main, R.id.RadioQueue_drawer), 0);
		play(0);

		// The notification: next, and a tap that brings the player up.
		notification(R.id.imgBtnNotifNext);
		play(1);
		shows(main, R.id.tvMediaTitleList, R.id.tvMediaArtistList);
		// The foreground notification's content intent is replayed into NotificationActivity,
		// which has to start PlayerActivity and finish itself.
		Intent tap = shadowOf(shadowOf(m).getLastForegroundNotification().contentIntent).getSavedIntent();
		Activity n = host.open(NotificationActivity.class, tap).get();
		assertEquals(PlayerActivity.class.getName(), shadowOf(n).getNextStartedActivity().getComponent().getClassName());
		assertTrue(n.isFinishing());

		// The widget, once the home screen has enabled it: its pause button.
		HomeScreen home = Shadow.extract(AppWidgetManager.getInstance(main));
		// The home screen gets a GMWidget with the widget layout. The ENABLED broadcast then makes
		// GMWidget start MediaService, and deliverStartedServices runs that start.
		int widget = home.createWidget(GMWidget.class, R.layout.widget);
		main.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(new ComponentName(main, GMWidget.class)));
		ShadowLooper.idleMainLooper();
		host.deliverStartedServices();
		View w = home.getViewFor(widget);
		// The widget shows the title of the song that is playing.
		assertEquals(m.CurrentSong.getTitle(), ((TextView) w.findViewById(R.id.tvWidTit)).getText().toString());
		// The widget's play button pauses the song that is playing.
		w.findViewById(R.id.pbWidMediaPlay).performClick();
		host.deliverStartedServices();
		paused(main, R.id.btnMiniPausePlay);

		// A media button PLAY plays, and a second one keeps playing.
		mediaButton(null, KeyEvent.KEYCODE_MEDIA_PLAY);
		playing(main, R.id.btnMiniPausePlay);
		// A second PLAY must keep playing rather than toggle to pause.
		mediaButton(null, KeyEvent.KEYCODE_MEDIA_PLAY);
		playing(main, R.id.btnMiniPausePlay);

		// The lock screen shows the song and sends its keys to the app's pending intent.
		RemoteControlClient rcc = ReflectionHelpers.getField(m.mRemoteControlClientCompat, "mActualRemoteControlClient");
		Bundle shown = ReflectionHelpers.getField(rcc, "mMetadata");
		// Metadata keys are the string form of the MediaMetadataRetriever key constants.
		assertEquals(m.CurrentSong.getTitle(), shown.getString(String.valueOf(MediaMetadataRetriever.METADATA_KEY_TITLE)));
		mediaButton(rcc, KeyEvent.KEYCODE_MEDIA_NEXT);
		play(2);
		shows(main, R.id.tvMediaTitleList, R.id.tvMediaArtistList);

		// A headset plugged in keeps playing; pulled out, it pauses.
		headset(1);
		playing(main, R.id.btnMiniPausePlay);
		headset(0);
		paused(main, R.id.btnMiniPausePlay);
		main.findViewById(R.id.btnMiniPausePlay).performClick();
		playing(main, R.id.btnMiniPausePlay);

		// A call takes the audio focus and the song pauses; the focus back, it plays on.
		AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) main.getSystemService(Context.AUDIO_SERVICE))
				.getLastAudioFocusRequest().listener;
		// The listener is the one from MediaService's last focus request, and it is called as the
		// system would call it.
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
		assertFalse(m.mPlayer.isPlaying());
		focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
		assertTrue(m.mPlayer.isPlaying());

		// The notification's close button ends the app.
		notification(R.id.imgBtnKill);
		// The close button stops the foreground service and kills the process.
		assertTrue(shadowOf(m).isForegroundStopped());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	// ---- what the user does ----

	private void startRadio(String tag) throws Exception {
		// tgbRadio opens the radio drawer, and its stations load asynchronously.
		main.findViewById(R.id.tgbRadio).performClick();
		final ListView stations = list(main, R.id.RadioChannel_drawer);
		// The drawer shows placeholder names until the stations come.
		AppHost.waitFor(() -> m.RadioStations != null && stations.getAdapter().getItem(0) instanceof GetTopLevelTags.TagInfo);
		// Walks to the row whose tag equals tag; a tag that no station has runs past the end of
		// the list and throws.
		int i = 0;
		while (!((GetTopLevelTags.TagInfo) stations.getAdapter().getItem(i)).Tag.equals(tag))
			i++;
		tap(stations, i);
		final ListView radio = list(main, R.id.RadioQueue_drawer);
		// A freshly picked station lists a single song.
		AppHost.waitFor(() -> radio.getAdapter() != null && radio.getAdapter().getCount() == 1);
		assertEquals(tag, m.getCurrentRadio());
	}

	private static void tap(ListView list, int position) {
		// The row view is built from the adapter and clicked with the adapter's item id, the
		// arguments a ListView passes for a user tap.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	private static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	private <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the last start request made by from, checks that it targets type and opens that
		// activity with the same intent.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		return host.open(type, i).get();
	}

	/** Presses a button of the notification once it shows the song that plays. */
	private void notification(int button) throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		final View[] shown = new View[1];
		AppHost.waitFor(() -> {
			Notification n = shadowOf(m).getLastForegroundNotification();
			// Each poll inflates the notification's RemoteViews into a new FrameLayout, so the
			// title check sees the latest content view.
			shown[0] = n == null ? null : n.contentView.apply(app, new FrameLayout(app));
			return shown[0] != null && ((TextView) shown[0].findViewById(R.id.textViewTitle)).getText().toString().equals(m.CurrentSong.getTitle());
		});
		// Clicking a view of the inflated RemoteViews fires its pending intent, and
		// deliverStartedServices then runs the service start that it produced.
		shown[0].findViewById(button).performClick();
		host.deliverStartedServices();
	}

	/** A key as the system hands it on: to the app's media button receiver, or to the lock screen's pending intent. */
	private void mediaButton(RemoteControlClient lockScreen, int key) throws Exception {
		Intent i = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key));
		// With a lock screen client the key goes through that client's pending intent; otherwise
		// it is sent straight to MediaService's media button receiver.
		if (lockScreen != null)
			lockScreen.getRcMediaIntent().send(main, 0, i);
		else
			main.sendBroadcast(i.setComponent(new ComponentName(main, MediaService.MediaButtonReceiver.class)));
		ShadowLooper.idleMainLooper();
		// Runs the service start that the receiver or pending intent queued.
		host.deliverStartedServices();
	}

	private void headset(int state) {
		main.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
		ShadowLooper.idleMainLooper();
	}

	private static void touch(View v, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	// ---- what MediaService plays and what the screen shows ----

	/** Waits until the song at index plays from a new stream; returns the stream's address. */
	private String play(final int index) throws Exception {
		// All four conditions have to hold together: the player has started, its source differs
		// from the one last accepted, MediaService is Playing, and the index matches. A restart of
		// the same stream therefore does not pass.
		AppHost.waitFor(() -> m.mPlayer != null && shadowOf(m.mPlayer).getState() == ShadowMediaPlayer.State.STARTED
				&& !String.valueOf(shadowOf(m.mPlayer).getSourceUri()).equals(playing)
				&& m.getState() == MediaService.State.Playing && m.getSongIndex() == index);
		playing = String.valueOf(shadowOf(m.mPlayer).getSourceUri());
		return playing;
	}

	private void shows(Activity a, final int title, final int artist) throws Exception {
		// The song is captured up front, so a later song change makes the wait time out instead of
		// matching the new song.
		final Song s = m.CurrentSong;
		final TextView t = (TextView) a.findViewById(title), ar = (TextView) a.findViewById(artist);
		AppHost.waitFor(() -> t.getText().toString().equals(s.getTitle()) && ar.getText().toString().equals(s.getArtistName()));
	}

	private void paused(Activity a, int button) {
		assertEquals(MediaService.State.Paused, m.getState());
		assertFalse(m.mPlayer.isPlaying());
		// A paused song shows the play icon; playing() checks for the pause icon.
		assertEquals(R.drawable.ic_action_play_wid, icon(a, button));
	}

	private void playing(Activity a, int button) {
		assertEquals(MediaService.State.Playing, m.getState());
		assertTrue(m.mPlayer.isPlaying());
		assertEquals(R.drawable.ic_action_pause_wid, icon(a, button));
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int width(ImageView v) {
		// Returns -1 when the view is missing or holds no bitmap; -1 never equals a cover width,
		// so waits keep polling.
		return v == null || !(v.getDrawable() instanceof BitmapDrawable) ? -1 : ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
	}
}
