/*
 * Drives the equaliser screen and the player's visualiser with the same clicks and key presses a
 * user makes, then checks the media service's effects and the renderer's output. The setup gives
 * every player a 60-second length, starts the host, waits for the service's client to connect,
 * starts a song and opens the player from the left drawer's first row. openEqualizer reaches the
 * equaliser through the player's settings popup, and press and band move individual sliders. draw
 * renders one frame into a recording GL10 proxy, so two frames can be compared as plain strings.
 */
package com.app.groovemobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.app.groovemobile.classes.Song;
import com.app.groovemobile.graphics.GlRenderer;
import com.app.groovemobile.services.MediaService;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The equaliser and the visualiser, reached from the player as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerActivityTest {
	private AppHost host;
	private Activity player;

	@Before
	public void openPlayer() throws Exception {
		// Any source without its own entry reports 60000 ms, so the song started below has a
		// length; the host's "none" entry still covers new players.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		host = AppHost.start();
		Activity main = host.open(MainActivity.class, null).get();
		// The song is started only after the service's client reports connected, matching the
		// order of the app's own start.
		AppHost.waitFor(() -> host.media().client.connected);
		Song song = new Song();
		song.setSongID(1000);
		song.setTitle("Midnight Ferry");
		host.media().StartSong(song, 0);
		ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
		// The first drawer row starts the player; its intent is taken from the main screen and
		// opened through the host.
		drawer.performItemClick(drawer.getChildAt(0), 0, 0);
		player = host.open(PlayerActivity.class, shadowOf(main).getNextStartedActivity()).get();
	}

	@After
	public void stop() {
		host.stop();
	}

	private EqualizerActivity openEqualizer() throws Exception {
		// The settings item is an action view, so its view is clicked directly; the equaliser
		// entry then lives in the newest popup window.
		MenuItemCompat.getActionView(shadowOf(player).getOptionsMenu().findItem(R.id.action_settings)).performClick();
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.mnuEqualizer).performClick();
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(EqualizerActivity.class.getName(), intent.getComponent().getClassName());
		final EqualizerActivity eq = host.open(EqualizerActivity.class, intent).get();
		// The screen counts as ready only once the presets spinner has an adapter, so the test
		// waits for it rather than reading it at once.
		AppHost.waitFor(() -> ((Spinner) eq.findViewById(R.id.spEqPresets)).getAdapter() != null);
		return eq;
	}

	/**
	 * Each press sends one key-down event to the view; the asserts below expect five DPAD presses
	 * to move a band bar from 10 to 15.
	 */
	private static void press(View bar, int times, int key) {
		for (int i = 0; i < times; i++)
			bar.onKeyDown(key, new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	/**
	 * The assert keeps comparisons with the effect's strength from passing on 0 == 0 when the
	 * slider never moved.
	 */
	private static int sbValue(Activity eq) {
		int value = ((SeekBar) eq.findViewById(R.id.sbBassBoost)).getProgress();
		assertTrue(value > 0);
		return value;
	}

	private static SeekBar band(Activity eq, int band) {
		// Band bars sit at every second child from index 3: band 0 at 3, band 1 at 5, band 3 at 9.
		return (SeekBar) ((LinearLayout) eq.findViewById(R.id.llEqBands)).getChildAt(3 + 2 * band);
	}

	@Test
	public void switchOnMoveBandsSaveAndPickAPreset() throws Exception {
		MediaService media = host.media();
		EqualizerActivity eq = openEqualizer();
		eq.findViewById(R.id.ckbEqOn).performClick();
		assertTrue(media.equalizer_.getEnabled());
		// Each step is expected to change the level by top / 10 with integer division; with a top
		// of 1500, five steps give 750 and -750.
		short top = media.getEqRange()[1];
		press(band(eq, 1), 5, KeyEvent.KEYCODE_DPAD_RIGHT);
		press(band(eq, 3), 5, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(5 * (top / 10), media.equalizer_.getBandLevel((short) 1));
		assertEquals(-5 * (top / 10), media.equalizer_.getBandLevel((short) 3));
		press(eq.findViewById(R.id.sbBassBoost), 4, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(sbValue(eq), media.BassBoost_.getRoundedStrength());

		((EditText) eq.findViewById(R.id.etEqPresetName)).setText("Mine");
		eq.findViewById(R.id.btnEqSave).performClick();
		eq.finish();

		final EqualizerActivity again = openEqualizer();
		Spinner presets = (Spinner) again.findViewById(R.id.spEqPresets);
		// Two presets: one at index 0 and the saved "Mine", which the reopened screen selects,
		// showing band 1 five steps above the middle value of 10.
		assertEquals(2, presets.getCount());
		assertEquals("Mine", presets.getSelectedItem());
		assertEquals(15, band(again, 1).getProgress());
		presets.setSelection(0);
		// A preset's levels reach the effect after the looper runs, so the level is awaited
		// instead of read straight after setSelection.
		AppHost.waitFor(() -> media.equalizer_.getBandLevel((short) 1) == 0);
		assertEquals(10, band(again, 1).getProgress());
		presets.setSelection(1);
		AppHost.waitFor(() -> media.equalizer_.getBandLevel((short) 3) == -5 * (top / 10));
		assertEquals("Mine", media.getSelectedEQ().getTitle());

		again.findViewById(R.id.ckbEqOn).performClick();
		// Switching off releases the equaliser; the service's field is then null.
		assertEquals(null, media.equalizer_);
		// Switched on again, the new effects take the strength the slider shows.
		again.findViewById(R.id.ckbEqOn).performClick();
		assertEquals(sbValue(again), media.BassBoost_.getRoundedStrength());
	}

	@Test
	public void eachTapOnTheVisualiserDrawsWithAnotherRenderer() throws Exception {
		// The renderer is a private field of the fragment, so it is read by reflection.
		Field f = PlayerFragment.class.getDeclaredField("mRenderer");
		f.setAccessible(true);
		Object fragment = ((PlayerActivity) player).getSupportFragmentManager().getFragments().get(0);
		GlRenderer renderer = (GlRenderer) f.get(fragment);
		assertNotNull(renderer);
		// Values above 127 wrap to negative on the byte cast, e.g. 200 becomes -56; the spectrum
		// ramps 0 to 49 and repeats.
		byte[] wave = new byte[1024], fft = new byte[1024];
		for (int i = 0; i < wave.length; i++) {
			wave[i] = (byte) (128 + 100 * Math.sin(i / 10.0));
			fft[i] = (byte) (i % 50);
		}
		renderer.setAudioData(new com.app.groovemobile.graphics.AudioData(wave));
		renderer.setFFTData(new com.app.groovemobile.graphics.FFTData(fft));
		View vis = player.findViewById(R.id.visualizerView1);
		// Each tap is expected to change the drawn frame, so the frames before and after each tap
		// must differ.
		String before = draw(renderer);
		vis.performClick();
		String first = draw(renderer);
		vis.performClick();
		String second = draw(renderer);
		assertNotEquals(before, first);
		assertNotEquals(first, second);
		// Closed, the player lets go of the media service.
		host.close(player);
		assertTrue(AppHost.unbound(fragment));
	}

	/** The GL calls one frame makes, with the vertices it draws. */
	static String draw(GlRenderer renderer) {
		// Only glDrawArrays (its mode and count) and glVertexPointer (a hash of the vertices) are
		// recorded; every call returns null, as the void GL methods need.
		final List<String> calls = new ArrayList<String>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					if (method.getName().equals("glDrawArrays"))
						calls.add(method.getName() + args[0] + "/" + args[2]);
					else if (method.getName().equals("glVertexPointer")) {
						// A duplicate shares the floats but has its own position, so reading it
						// leaves the renderer's buffer where it was.
						FloatBuffer b = ((FloatBuffer) args[3]).duplicate();
						float[] v = new float[b.remaining()];
						b.get(v);
						calls.add("vertices " + Arrays.hashCode(v));
					}
					return null;
				});
		renderer.onDrawFrame(gl);
		return calls.toString();
	}
}
