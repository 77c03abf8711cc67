/*
 * Checks how LoadingBlockView moves its lit block under Robolectric. steps() advances the paused
 * main looper 120 ms at a time and records the lit index before and after each tick, so each
 * expected string traces one mode.
 */
package com.app.groovemobile.views;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.TimeUnit;

import android.app.Activity;

import com.app.groovemobile.views.LoadingBlockView.Mode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoadingBlockViewTest {

	/** As the song list and loading dialogs use it: a mode runs its lit block until Stop. */
	@Test
	public void continuesWrapsPingpongTurnsAndStopHolds() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		LoadingBlockView v = new LoadingBlockView(a);
		a.setContentView(v);
		v.setMode(Mode.CONTINUES);
		assertEquals("012340", steps(v, 5));
		v.setMode(Mode.PINGPONG);
		// PINGPONG starts from the 0 that CONTINUES wrapped to, climbs to 4 and turns back at both
		// ends.
		assertEquals("0123432101", steps(v, 9));
		v.Stop();
		assertEquals("11", steps(v, 1));
	}

	/**
	 * Gives n + 1 digits, because the starting index is recorded too.
	 */
	private static String steps(LoadingBlockView v, int n) {
		StringBuilder s = new StringBuilder().append(v.lit);
		for (int i = 0; i < n; i++) {
			ShadowLooper.idleMainLooper(120, TimeUnit.MILLISECONDS);
			s.append(v.lit);
		}
		return s.toString();
	}
}
